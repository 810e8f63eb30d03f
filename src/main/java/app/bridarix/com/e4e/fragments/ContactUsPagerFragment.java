/*
 * Shows one branch's contact details and location on a page. newInstance packs a Branch and its
 * page position into arguments, and onCreateView reads them back. It turns the branch's ContactUs
 * data into a flat list of Contact rows for a RecyclerView and asks the nested map fragment for
 * its GoogleMap. buildContacts fills the contacts field by calling addContacts once per field, and
 * addContacts splits each value on '~'. When the map arrives, updateMap centres it on one of six
 * fixed coordinate pairs chosen by the page position, and onDestroyView drops the view and map
 * references.
 */
package app.bridarix.com.e4e.fragments;

import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bridarix.com.e4e.NewAboutUs.Branch;
import app.bridarix.com.e4e.NewAboutUs.ContactUs;
import app.bridarix.com.e4e.NewAboutUs.SocialList;
import app.bridarix.com.e4e.adapters.ContactUsFragmentRecyclerView;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.models.Contact;
import app.bridarix.com.e4e.utils.SnackbarUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.ladybird.R;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import timber.log.Timber;

public class ContactUsPagerFragment extends Fragment {

    @BindView(R.id.progressBar)
    ProgressBarCircularIndeterminate progressBar;
    /**
     * Looked up with findViewById in onCreateView rather than bound by ButterKnife, so it is set
     * again on each view creation.
     */
    RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ContactUs contactUs;
    /**
     * Page position read from the arguments; it picks the map coordinates in updateMap and, plus
     * one, gives the branch number stamped on each contact.
     */
    private int branchPosition;
    /**
     * Set only by the map-ready callback and cleared in onDestroyView; updateMap does nothing
     * while it is null.
     */
    private GoogleMap map;

    private View rootView;
    private GoogleMapOptions mapOptions;
    private Call<ContactUs> contactCall;
    /**
     * Shared accumulator: addContacts appends to it and buildContacts returns it, so entries pile
     * up unless it is cleared before a rebuild.
     */
    private List<Contact> contacts = new ArrayList<>();

    // each '~'-separated value becomes its own contact entry
    private void addContacts(String contact, Contact.ContactType type, int image, String url) {
        // String.split drops trailing empty pieces, so "111~222~" yields two entries, while an
        // empty string still yields one entry with empty text; callers check for null first
        // because a null value would throw here.
        for (String line : contact.split("~")) {
            Contact addedContact = new Contact();
            addedContact.setBranchNumber(getBranchNumber());
            addedContact.setContactUsString(line);
            addedContact.setType(type);
            addedContact.setImage(image);
            addedContact.setUrl(url);
            contacts.add(addedContact);
        }
    }


    /**
     * The "branch_item" and "item_position" keys must match the ones onCreateView reads back.
     */
    public static Fragment newInstance(int pos, Branch branch) {
        Fragment fragment = new ContactUsPagerFragment();
        Bundle args = new Bundle();
        args.putParcelable("branch_item", branch);
        args.putInt("item_position", pos);
        fragment.setArguments(args);
        return fragment;
    }

    private void updateMap() {
        if (map != null) {
            // Positions 0 to 5 pick the AppConstants pairs latitude/longitude through
            // latitude6/longitude6, each animated to zoom 17 with a school marker; any other
            // position moves no camera and adds no marker.
            if (branchPosition == 0) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(AppConstants.latitude, AppConstants.longitude))
                        .zoom(17f)
                        .build();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                map.addMarker(new MarkerOptions()
                        .position(new LatLng(AppConstants.latitude, AppConstants.longitude)).title(getString(R.string.school_name)).icon(BitmapDescriptorFactory.fromResource(R.drawable.school_marker)));
            } else if (branchPosition == 1) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(AppConstants.latitude2, AppConstants.longitude2))
                        .zoom(17f)
                        .build();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                map.addMarker(new MarkerOptions()
                        .position(new LatLng(AppConstants.latitude2, AppConstants.longitude2)).title(getString(R.string.school_name)).icon(BitmapDescriptorFactory.fromResource(R.drawable.school_marker)));
            } else if (branchPosition == 2) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(AppConstants.latitude3, AppConstants.longitude3))
                        .zoom(17f)
                        .build();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                map.addMarker(new MarkerOptions()
                        .position(new LatLng(AppConstants.latitude3, AppConstants.longitude3)).title(getString(R.string.school_name)).icon(BitmapDescriptorFactory.fromResource(R.drawable.school_marker)));
            } else if (branchPosition == 3) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(AppConstants.latitude4, AppConstants.longitude4))
                        .zoom(17f)
                        .build();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                map.addMarker(new MarkerOptions()
                        .position(new LatLng(AppConstants.latitude4, AppConstants.longitude4)).title(getString(R.string.school_name)).icon(BitmapDescriptorFactory.fromResource(R.drawable.school_marker)));
            } else if (branchPosition == 4) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(AppConstants.latitude5, AppConstants.longitude5))
                        .zoom(17f)
                        .build();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                map.addMarker(new MarkerOptions()
                        .position(new LatLng(AppConstants.latitude5, AppConstants.longitude5)).title(getString(R.string.school_name)).icon(BitmapDescriptorFactory.fromResource(R.drawable.school_marker)));
            } else if (branchPosition == 5) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(AppConstants.latitude6, AppConstants.longitude6))
                        .zoom(17f)
                        .build();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                map.addMarker(new MarkerOptions()
                        .position(new LatLng(AppConstants.latitude6, AppConstants.longitude6)).title(getString(R.string.school_name)).icon(BitmapDescriptorFactory.fromResource(R.drawable.school_marker)));
            }

        }
        // Runs for every position, including ones with no coordinates, and turns off the map
        // toolbar that Google Maps offers after a marker tap.
        if (map != null)
            map.getUiSettings().setMapToolbarEnabled(false);

    }

    private void showContacts() {
        // The progress bar is hidden only when contact data is present; the no-data path leaves it
        // showing and raises a snackbar instead.
        if (contactUs != null) {
            progressBar.setVisibility(View.GONE);
            populateContacts(contactUs);
        } else {
            showNoData();
        }
    }

    private void populateContacts(ContactUs contactUs) {
        // set a LinearLayoutManager with default orientation
        layoutManager = new LinearLayoutManager(getActivity()); // LinearLayoutManager
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // buildContacts appends to the contacts field and returns that same list, so this
        // assignment keeps the same object. It is emptied first, as a rebuilt view runs this again.
        contacts.clear();
        contacts = buildContacts(contactUs);
        // With no entries no adapter is set, so the list stays blank.
        if (contacts != null && contacts.size() > 0) {
            ContactUsFragmentRecyclerView adapter = new ContactUsFragmentRecyclerView(contacts, getActivity());
            recyclerView.setAdapter(adapter);
        }
    }

    private void showNoData() {
        // Skipped while detached, since the snackbar is shown against the activity.
        if (getActivity() != null)
            SnackbarUtils.showShortSnackbar("No Available Data!", getActivity());
    }


    List<Contact> buildContacts(ContactUs contactUs) {
        // Sections are appended in a fixed order, address, website, phones, emails and then social
        // links, which is the order the rows appear in.
        if (contactUs.getAddress() != null)
            addContacts(contactUs.getAddress(), Contact.ContactType.ADDRESS, R.drawable.ic_address, "");

        if (contactUs.getWebsite() != null)
            addContacts(contactUs.getWebsite(), Contact.ContactType.WEBSITE, R.drawable.ic_website, contactUs.getWebsite());

        if (contactUs.getPhones() != null && contactUs.getPhones().size() > 0) {
            // All numbers are joined with a trailing '~' and split again by addContacts, e.g.
            // numbers 111 and 222 give "111~222~" and two MOBILE rows; a null number becomes the
            // text "null".
            String phones = "";
            for (int i = 0; i < contactUs.getPhones().size(); i++) {
                phones += contactUs.getPhones().get(i).getNumber() + "~";
            }
            addContacts(phones, Contact.ContactType.MOBILE, R.drawable.ic_call, "");
        }


        if (contactUs.getEmails() != null && contactUs.getEmails().size() > 0) {
            for (int i = 0; i < contactUs.getEmails().size(); i++) {
                // Each email string is also split on '~', so one email field can yield several
                // entries. An item with no email adds nothing.
                if (contactUs.getEmails().get(i).getEmail() != null)
                    addContacts(contactUs.getEmails().get(i).getEmail(), Contact.ContactType.EMAIL, R.drawable.ic_email_white, "");
            }
        }

        if (contactUs.getSocialList() != null && contactUs.getSocialList().size() > 0) {
            for (int i = 0; i < contactUs.getSocialList().size(); i++) {
                // Only names equal, ignoring case, to facebook, instagram or youtube add a row;
                // such a row shows the school name plus a fixed label and links to the item's url,
                // and any other name is skipped.
                SocialList socialList = contactUs.getSocialList().get(i);
                if (socialList.getName() != null) {
                    if (!socialList.getName().equalsIgnoreCase("")) {
                        if (socialList.getName().equalsIgnoreCase("facebook"))
                            addContacts(getString(R.string.school_name) + " Facebook Page", Contact.ContactType.FACEBOOK, R.drawable.ic_new_facebook, socialList.getUrl());
                    }
                    if (!socialList.getName().equalsIgnoreCase("")) {
                        if (socialList.getName().equalsIgnoreCase("instagram"))
                            addContacts(getString(R.string.school_name) + " Instagram Page", Contact.ContactType.INSTAGRAM, R.drawable.ic_instagram, socialList.getUrl());
                    }
                    if (!socialList.getName().equalsIgnoreCase("")) {
                        if (socialList.getName().equalsIgnoreCase("youtube"))
                            addContacts(getString(R.string.school_name) + " YouTube Channel", Contact.ContactType.YOUTUBE, R.drawable.ic_youtube, socialList.getUrl());
                    }
                }
            }
        }
        // Returns the contacts field itself, not a fresh list.
        return contacts;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A kept rootView is detached from its old parent before a new view is inflated in its
        // place.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        try {
            rootView = inflater.inflate(R.layout.fragment_contact_us_viewpager, container, false);
            ButterKnife.bind(this, rootView);
            recyclerView = rootView.findViewById(R.id.my_recycler_view);
            // getArguments() is read without a null check, so the fragment has to be created
            // through newInstance.
            Branch branch = getArguments().getParcelable("branch_item");
            branchPosition = getArguments().getInt("item_position");
            if (branch != null) {
                contactUs = branch.getContactUs();
                showContacts();
            } else {
                showNoData();
            }
            // A map is requested only when none is held; the map fragment is looked up in the
            // child fragment manager, so it must sit in this layout under R.id.map, and if none is
            // found no map is shown.
            if (map == null) {
                if (map == null && getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                    SupportMapFragment mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));
                    if (mapFragment != null)
                        mapFragment.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(GoogleMap googleMap) {
                                // The map is stored before calling updateMap because updateMap
                                // reads the field.
                                map = googleMap;
                                updateMap();
                            }
                        });
                }
            }
            return rootView;
        } catch (InflateException e) {
            // An inflation failure is logged and the method falls through to return the rootView
            // field as it stands.
            Timber.e("corvin", "corvin", e);
        }
        return rootView;
    }


    @Override
    public void onDestroyView() {
        // Clearing map here is what lets the next onCreateView request a fresh map.
        if (rootView != null) {
            rootView = null;
        }
        if (map != null) {
            map = null;
        }
        if (mapOptions != null) {
            mapOptions = null;
        }
        if (contactCall != null) {
            contactCall.cancel();
            contactCall = null;
        }
        SnackbarUtils.dismissSnackbar();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * One-based branch number, e.g. page position 2 gives 3.
     */
    public int getBranchNumber() {
        return branchPosition + 1;
    }
}
