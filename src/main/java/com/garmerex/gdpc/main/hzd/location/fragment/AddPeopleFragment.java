/*
 * Lets the user build the list of people for a location. Contacts picked from the system phone
 * picker are stored by internal id in the host activity's private preferences and shown as rows.
 * The preference set, not the views, is the record that AddLocationFinishFragment later reads, so
 * every add or remove updates both. Tapping a row opens the contact, long-pressing offers removal,
 * and Finish hands control to AddPeopleActivity.next().
 */
package com.garmerex.gdpc.main.hzd.location.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.gdpc.lib.manager.ContactManager;
import com.garmerex.gdpc.lib.util.Views;
import com.garmerex.gdpc.main.hzd.MainApplication;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.main.hzd.location.AddPeopleActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Displays a list of contacts which can be added to a location, providing means for users to
 * add people to be alerted when certain events occur at a certain location.
 */
@Views.Injectable
public class AddPeopleFragment extends Fragment {

	@Views.InjectView(R.id.contact_container) private LinearLayout contactContainer;

	@Views.InjectView(R.id.finish) private Button finish;

	/**
	 * Request code for the contact picker; onActivityResult ignores any other code.
	 */
	public static final int REQUEST_ADD_CONTACT = 2;
	/**
	 * Preference key for the set of internal contact ids; AddLocationFinishFragment reads the same
	 * key.
	 */
	public static final String KEY_PENDING_CONTACTS = "pending_contacts";

	@Override public View onCreateView(final LayoutInflater inflater,
		@Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

		final View v = inflater.inflate(R.layout.add_people_view, container, false);
		Views.inject(this, v);
		LocalisationHelper.localise((ViewGroup) v);

		return v;
	}

	@Override public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getActivity().setTitle(LocalisationHelper.localise("_SETUP_LOCATION_ADDPEOPLEQUESTION_NAVIGATION_TITLE"));
	}

	/**
	 * Adds one row for a contact, wires its tap and long-press, then scrolls so the row is
	 * visible. Null contacts are ignored.
	 */
	private void addContactToView(final ContactManager.Contact contact) {
		if (contact != null) {
			final View contactView = LayoutInflater.from(getActivity())
				.inflate(R.layout.monitored_location_contact_stub, contactContainer, false);
			((TextView) contactView.findViewById(R.id.name)).setText(contact.getName());

			contactView.setOnClickListener(new View.OnClickListener() {

				@Override public void onClick(final View v) {
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					// Opens the contact through the system contacts URI with the contact id
					// appended.
					final Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
						String.valueOf(contact.getContactId()));
					intent.setData(uri);
					startActivity(intent);
				}
			});
			contactView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override public boolean onLongClick(final View v) {
					CharSequence[] items = new CharSequence[]{
						LocalisationHelper.localise("_MONITOR_LOCATION_CONTACT_OPTION_REMOVE")
					};
					new AlertDialog.Builder(getActivity())
						.setTitle(LocalisationHelper.localise("_MONITOR_LOCATION_CONTACT_OPTIONS"))
						.setItems(items, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog,
								final int which) {
								switch (which) {
								// Index 0 is the only list item, the remove option; Cancel is a
								// separate negative button that does nothing.
								case 0:
									// Delete
									contactContainer.removeView(contactView);
									removeContactFromLocation(contact);
									break;
								default:
								}
							}
						})
						.setNegativeButton(
							LocalisationHelper.localise("_MONITOR_LOCATION_CONTACT_OPTION_CANCEL"),
							null)
						.show();
					return true;
				}
			});

			final Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
				Long.parseLong(contact.getContactId()));
			ImageLoader.getInstance()
				.displayImage(contactUri.toString(),
					(ImageView) contactView.findViewById(R.id.avatar),
					MainApplication.getContactImageOptions());
			contactContainer.addView(contactView);
			// Reveals the divider once at least one contact row exists.
			getView().findViewById(R.id.add_divider).setVisibility(View.VISIBLE);

			// The 100 ms delay lets the new row be laid out before scrolling, so fullScroll
			// reaches the bottom including it.
			getView().postDelayed(new Runnable() {

				@Override public void run() {
					((ScrollView) getView().findViewById(R.id.scroller))
						.fullScroll(ScrollView.FOCUS_DOWN);
				}
			}, 100);

		}
	}

	private void addContactToLocation(final ContactManager.Contact contact) {
		final SharedPreferences sp = getActivity().getPreferences(Context.MODE_PRIVATE);
		// The set returned by getStringSet must not be modified, so it is copied, the id is added
		// to the copy, and the copy is written back.
		final Set<String> contacts = new HashSet<String>(
			sp.getStringSet(AddPeopleFragment.KEY_PENDING_CONTACTS, Collections.<String>emptySet()));
		contacts.add(contact.getInternalId());
		sp.edit().putStringSet(AddPeopleFragment.KEY_PENDING_CONTACTS, contacts).apply();
	}

	private void removeContactFromLocation(final ContactManager.Contact contact) {
		final SharedPreferences sp = getActivity().getPreferences(Context.MODE_PRIVATE);
		// Copied for the same reason as in addContactToLocation; removing an id that is not
		// present leaves the set unchanged.
		final Set<String> contacts = new HashSet<String>(
			sp.getStringSet(AddPeopleFragment.KEY_PENDING_CONTACTS, Collections.<String>emptySet()));
		contacts.remove(contact.getInternalId());
		sp.edit().putStringSet(AddPeopleFragment.KEY_PENDING_CONTACTS, contacts).apply();
	}

	@Override public void onActivityResult(final int requestCode, final int resultCode,
		final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_ADD_CONTACT:
				// The picker returns the URI of the chosen phone row, which ContactManager
				// resolves to a contact.
				final Uri result = data.getData();
				final ContactManager.Contact contact = ContactManager.getInstance()
					.getContactFromUri(getActivity(), result);
				// Contacts that don't resolve, or are already pending, are dropped without notice.
				// The preference is written before the row is added, keeping the set as the
				// record.
				if (contact != null && !isDuplicate(contact)) {
					addContactToLocation(contact);
					addContactToView(contact);
				}
				break;
			default: // No-op
			}
		}
	}

	/**
	 * Compares internal ids only; the set is only read here, so no copy is needed.
	 */
	private boolean isDuplicate(ContactManager.Contact contact) {
		final SharedPreferences sp = getActivity().getPreferences(Context.MODE_PRIVATE);
		final Set<String> contacts = sp
			.getStringSet(AddPeopleFragment.KEY_PENDING_CONTACTS, new HashSet<String>());
		return contacts.contains(contact.getInternalId());
	}

	@Views.OnClick public void onAddContactClick(final View v) {
		// The picker lists phone-number rows, so only contacts that have a phone number can be
		// chosen.
		final Intent intent = new Intent(Intent.ACTION_PICK,
			ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(intent, REQUEST_ADD_CONTACT);
	}

	/**
	 * The chosen contacts are already saved in preferences, so moving on passes no data.
	 */
	@Views.OnClick public void onFinishClick(final View v) {
		((AddPeopleActivity) getActivity()).next();
	}
}
