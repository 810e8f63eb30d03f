package app.bridarix.com.e4e.interfaces;

import android.os.Parcelable;

/**
 * An entry offered by the medication form's auto-complete fields (Medicine, Instruction,
 * DosageType). Lists of suggestions travel in a Bundle, so every suggestion is Parcelable.
 */
public interface AutoCompleteSuggestion extends Parcelable {
}
