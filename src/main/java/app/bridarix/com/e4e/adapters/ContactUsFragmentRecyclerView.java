/*
 * Displays Contact entries in a RecyclerView and turns a tap into an Intent started through the
 * hosting activity. onBindViewHolder sets the icon, the text and a listener on each row. intentFor
 * picks the Intent from the contact's type. It uses the displayed text as the number to dial, the
 * mail address or the map query, and falls back to the contact's URL for every other type.
 */
package app.bridarix.com.e4e.adapters;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.bridarix.com.e4e.models.Contact;

import com.bridarix.ladybird.R;

import java.util.List;

/**
 * Rows of a branch's contacts: icon and text. A tap dials a phone, writes to an email address,
 * looks up the address on a map or opens the link.
 */
public class ContactUsFragmentRecyclerView extends RecyclerView.Adapter<ContactUsFragmentRecyclerView.ContactViewHolder> {

    private List<Contact> contacts;
    private FragmentActivity activity;

    public ContactUsFragmentRecyclerView(List<Contact> contacts, FragmentActivity activity) {
        this.contacts = contacts;
        this.activity = activity;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_us_item, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        Contact contact = contacts.get(position);
        holder.icon.setImageResource(contact.getImage());
        holder.text.setText(contact.getContactUsString());
        // Each bind sets a new listener that captures this position's contact, so a recycled row
        // acts on what it currently shows.
        holder.itemView.setOnClickListener(v -> activity.startActivity(intentFor(contact)));
    }

    private Intent intentFor(Contact contact) {
        switch (contact.getType()) {
            case MOBILE:
                return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact.getContactUsString()));
            case EMAIL:
                return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + contact.getContactUsString()));
            case ADDRESS:
                // geo:0,0 with q= asks a map app to search for the text. Uri.encode escapes spaces
                // and punctuation, so "a b" is sent as "a%20b".
                return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(contact.getContactUsString())));
            // Any other type opens getUrl exactly as given, not the text shown in the row.
            default:
                return new Intent(Intent.ACTION_VIEW, Uri.parse(contact.getUrl()));
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView text;

        ContactViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_contact_icon);
            text = itemView.findViewById(R.id.tv_contact);
        }
    }
}
