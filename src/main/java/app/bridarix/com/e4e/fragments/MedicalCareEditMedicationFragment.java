/*
 * Builds a Medication from a form whose fields are backed by suggestion lists. onCreateView reads
 * the argument lists, fills the three autocomplete adapters from them and, when editing, prefills
 * every field from the medication. The EditForm methods then read the fields back. isValid checks
 * each field and marks errors, and getFormData turns the same text into Medication values with the
 * same helpers (find, date, times, instructions), so it relies on isValid having passed.
 */
package app.bridarix.com.e4e.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.bridarix.com.e4e.interfaces.EditForm;
import app.bridarix.com.e4e.models.medicalCare.DosageType;
import app.bridarix.com.e4e.models.medicalCare.Instruction;
import app.bridarix.com.e4e.models.medicalCare.Medication;
import app.bridarix.com.e4e.models.medicalCare.MedicationSchedule;
import app.bridarix.com.e4e.models.medicalCare.Medicine;

import com.bridarix.ladybird.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The medication form of MedicalCareEditActivity: new (view_id 4) or the "medication" argument
 * edited (view_id 5). Medicine, dosage type and instructions must be names from the "medicines",
 * "dosage_types" and "instructions" arguments; dates are dd-MM-yyyy, times HH:mm separated by
 * commas, days Sunday to Thursday.
 */
public class MedicalCareEditMedicationFragment extends Fragment implements EditForm {

    /**
     * Indexes 0 to 4 mean Sunday to Thursday here, in days, in the prefill and in the boolean
     * array getFormData stores.
     */
    private static final int[] DAY_IDS = {R.id.day_sun, R.id.day_mon, R.id.day_tue, R.id.day_wed, R.id.day_thu};

    private AutoCompleteTextView medicine;
    private AutoCompleteTextView dosageType;
    private MultiAutoCompleteTextView instructions;
    private EditText dosageNumber;
    private EditText startDate;
    private EditText endDate;
    private EditText times;
    private final CheckBox[] days = new CheckBox[5];

    private ArrayList<Parcelable> medicines;
    private ArrayList<Parcelable> dosageTypes;
    private ArrayList<Parcelable> instructionList;
    /**
     * Null for a new medication; when present, getFormData writes into this same object.
     */
    private Medication medication;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_medical_care_edit_medication, container, false);
        Bundle arguments = getArguments();
        medicines = arguments.getParcelableArrayList("medicines");
        dosageTypes = arguments.getParcelableArrayList("dosage_types");
        instructionList = arguments.getParcelableArrayList("instructions");
        medication = (Medication) arguments.getSerializable("medication");

        medicine = view.findViewById(R.id.form_medicine);
        dosageType = view.findViewById(R.id.form_dosage_type);
        instructions = view.findViewById(R.id.form_instructions);
        dosageNumber = view.findViewById(R.id.form_dosage_number);
        startDate = view.findViewById(R.id.form_start_date);
        endDate = view.findViewById(R.id.form_end_date);
        times = view.findViewById(R.id.form_times);
        for (int i = 0; i < 5; i++) days[i] = view.findViewById(DAY_IDS[i]);

        medicine.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, names(medicines)));
        dosageType.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, names(dosageTypes)));
        instructions.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, names(instructionList)));
        instructions.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

        if (medication != null) {
            medicine.setText(medication.getMedicine().getName());
            dosageNumber.setText(String.valueOf(medication.getDosageNumber()));
            dosageType.setText(medication.getDosageType().getType());
            // Keeps only the part before the first space, so a stored "dd-MM-yyyy HH:mm" shows as
            // dd-MM-yyyy.
            startDate.setText(medication.getStartDate().split(" ")[0]);
            if (medication.getEndDate() != null) endDate.setText(medication.getEndDate().split(" ")[0]);
            ArrayList<MedicationSchedule> schedules = medication.getMedicationSchedule();
            // The ticked days come from the first schedule only, so at least one schedule must
            // exist.
            MedicationSchedule first = schedules.get(0);
            Boolean[] scheduled = {first.getSunday(), first.getMonday(), first.getTuesday(), first.getWednesday(), first.getThursday()};
            for (int i = 0; i < 5; i++) days[i].setChecked(Boolean.TRUE.equals(scheduled[i]));
            StringBuilder timeText = new StringBuilder();
            // Each schedule adds one time: substring(0, 5) cuts HH:mm:ss to HH:mm, and the pieces
            // are joined with ", ", for example "08:00, 20:30".
            for (MedicationSchedule s : schedules) timeText.append(timeText.length() == 0 ? "" : ", ").append(s.getTime().substring(0, 5));
            times.setText(timeText);
            StringBuilder instructionText = new StringBuilder();
            // Every name is followed by ", " so the comma tokenizer offers the next suggestion at
            // once; instructions() skips the blank last token.
            if (medication.getInstructions() != null) for (Instruction i : medication.getInstructions()) instructionText.append(i.getName()).append(", ");
            instructions.setText(instructionText);
        }
        return view;
    }

    /**
     * Suggestion lists may hold Medicine, DosageType or Instruction; anything else is cast to
     * Instruction.
     */
    private static String name(Parcelable suggestion) {
        if (suggestion instanceof Medicine) return ((Medicine) suggestion).getName();
        if (suggestion instanceof DosageType) return ((DosageType) suggestion).getType();
        return ((Instruction) suggestion).getName();
    }

    private static ArrayList<String> names(ArrayList<Parcelable> suggestions) {
        ArrayList<String> names = new ArrayList<>();
        // Duplicate names are kept once, in the order they first appear.
        for (Parcelable s : suggestions) if (!names.contains(name(s))) names.add(name(s));
        return names;
    }

    /** The suggestion with this name, or null. */
    private static Parcelable find(ArrayList<Parcelable> suggestions, String name) {
        // Matches the trimmed input case-insensitively; when names are duplicated, the first entry
        // wins.
        for (Parcelable s : suggestions) if (name(s).equalsIgnoreCase(name.trim())) return s;
        return null;
    }

    private static String text(TextView view) {
        return view.getText().toString().trim();
    }

    private static Date date(String text) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        format.setLenient(false);
        try {
            // The pattern first demands two, two and four digits, so a single-digit day is
            // rejected before parsing; non-lenient parsing then rejects day 31 in a 30-day month.
            return text.matches("\\d{2}-\\d{2}-\\d{4}") ? format.parse(text) : null;
        } catch (ParseException e) {
            return null;
        }
    }

    /** The entered times as HH:mm:ss, or null if one of them is not a valid HH:mm. */
    private ArrayList<String> times() {
        ArrayList<String> result = new ArrayList<>();
        for (String t : text(times).split(",")) {
            // Each comma-separated piece must be a 24-hour HH:mm with a two-digit hour, so "8:00"
            // or "24:00" fails. A blank field splits into one empty piece and also fails, which
            // makes times required.
            if (!t.trim().matches("([01]\\d|2[0-3]):[0-5]\\d")) return null;
            // Stored with seconds: "08:30" becomes "08:30:00".
            result.add(t.trim() + ":00");
        }
        return result;
    }

    /** The entered instructions, or null if one of them is not a known instruction. */
    private ArrayList<Instruction> instructions() {
        ArrayList<Instruction> result = new ArrayList<>();
        for (String name : text(instructions).split(",")) {
            // Blank pieces, such as one after a trailing comma, are skipped, so an empty field
            // gives an empty list and is valid.
            if (name.trim().isEmpty()) continue;
            Instruction instruction = (Instruction) find(instructionList, name);
            if (instruction == null) return null;
            result.add(instruction);
        }
        return result;
    }

    @Override
    public boolean isEmpty() {
        // Empty only when every text field is blank and no day is ticked.
        for (TextView field : new TextView[]{medicine, dosageType, instructions, dosageNumber, startDate, endDate, times}) {
            if (!text(field).isEmpty()) return false;
        }
        for (CheckBox day : days) if (day.isChecked()) return false;
        return true;
    }

    /** Marks every wrong field with an error. */
    @Override
    public boolean isValid() {
        // Each check is joined with &= rather than &&, so every check runs and every wrong field
        // shows its error at once.
        boolean valid = check(medicine, find(medicines, text(medicine)) != null);
        // Allows one to six significant digits after optional leading zeros: "007" passes as 7,
        // while "0" and "1000000" fail, so parseInt in getFormData cannot overflow.
        valid &= check(dosageNumber, text(dosageNumber).matches("0*[1-9]\\d{0,5}"));
        valid &= check(dosageType, find(dosageTypes, text(dosageType)) != null);
        Date start = date(text(startDate));
        valid &= check(startDate, start != null);
        Date end = date(text(endDate));
        // The end date is optional. When given, it must parse and not be before the start, and the
        // comparison is made only when the start itself parsed.
        valid &= check(endDate, text(endDate).isEmpty() || (end != null && (start == null || !end.before(start))));
        boolean anyDay = false;
        for (CheckBox day : days) anyDay |= day.isChecked();
        // The error for no ticked day is shown on the Thursday box, the last of the row.
        valid &= check(days[4], anyDay);
        valid &= check(times, times() != null);
        valid &= check(instructions, instructions() != null);
        return valid;
    }

    private boolean check(TextView field, boolean ok) {
        // Blank text fields get the required message and other failures the invalid one; a
        // CheckBox always gets the invalid message, since its text is its label.
        field.setError(ok ? null : getString(text(field).isEmpty() && !(field instanceof CheckBox) ? R.string.mc_required : R.string.mc_invalid));
        return ok;
    }

    @Override
    public Object getFormData() {
        // Editing updates the argument medication in place and keeps its other fields; a new
        // medication starts active and not deleted.
        Medication result = medication != null ? medication : new Medication();
        if (medication == null) {
            result.setStatus(true);
            result.setDeleted(false);
        }
        result.setMedicine((Medicine) find(medicines, text(medicine)));
        result.setDosageNumber(Integer.parseInt(text(dosageNumber)));
        result.setDosageType((DosageType) find(dosageTypes, text(dosageType)));
        // Dates are stored as entered, dd-MM-yyyy, with " 00:00" appended, which is the part the
        // prefill splits off again.
        result.setStartDate(text(startDate) + " 00:00");
        result.setEndDate(text(endDate).isEmpty() ? null : text(endDate) + " 00:00");
        boolean[] selected = new boolean[5];
        for (int i = 0; i < 5; i++) selected[i] = days[i].isChecked();
        result.setSelected_week_days(selected);
        // times() and instructions() are parsed again here; after a failed isValid they can be
        // null.
        result.setTimes(times());
        result.setInstructions(instructions());
        return result;
    }
}
