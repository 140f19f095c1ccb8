/*
 * Shows either the phone's or the cloud contact list in one ListView by swapping between two
 * adapters. The flag showLocal decides which one adapter(), the search and the add form act on.
 * The search field, the switch and the letter strip all go through adapter(), so each acts on the
 * side that is shown. Add, edit and delete are posted to QCore as core events and not done here.
 * Fresh lists come back through onUIEvent, which is registered in onCreate and removed in
 * onDestroy, and it fills the matching adapter on the main thread.
 */
package com.calbevex.QQVoice.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.calbevex.QQVoice.core.QCore;
import com.calbevex.QQVoice.core.UIEventListener;
import com.calbevex.QQVoice.data.ContactManager;
import com.calbevex.QQVoice.data.bean.Contact;
import com.calbevex.QQVoice.data.bean.LocalContact;
import com.calbevex.QQVoice.data.bean.WebContact;
import com.calbevex.QQVoice.ui.adapter.ContactListAdapter;
import com.calbevex.QQVoice.ui.view.CustomDialog;
import com.calbevex.QQVoice.ui.view.RapidView;
import com.calbevex.QQVoice.ui.view.SwitchView;
import com.garlero.idingling.R;

import java.util.ArrayList;

/**
 * The contacts tab: the phone's contacts (event 5) or the cloud ones (event 6), switched by the
 * SwitchView, under letter headers that the RapidView jumps to; search; add (event 3), edit (4)
 * and delete (2) on the side shown; a failed cloud load (8) says so.
 */
public class ContactActivity extends Activity implements UIEventListener {

	/**
	 * Each side keeps its own adapter, so a list update for the hidden side still lands in its
	 * adapter and is ready when the switch shows it.
	 */
	private ContactListAdapter localAdapter, webAdapter;
	private ListView listView;
	private EditText searchEt;
	/**
	 * True shows the phone's contacts; the switch sets it to the inverse of its on state, so the
	 * switch being on means cloud contacts.
	 */
	private boolean showLocal = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		localAdapter = new ContactListAdapter(this);
		webAdapter = new ContactListAdapter(this);
		listView = (ListView) findViewById(R.id.contact_listview);
		// The phone side is shown first, matching the initial true of showLocal.
		listView.setAdapter(localAdapter);
		searchEt = (EditText) findViewById(R.id.search_et);

		((SwitchView) findViewById(R.id.contact_switch_sv)).setOnSwitchStateListener(new SwitchView.OnSwitchStateListener() {
			@Override
			public void onSwitched(boolean isSwitchStateOn) {
				showLocal = !isSwitchStateOn;
				// The adapter is swapped before the search, so the current search text filters the
				// side now shown and not the old one.
				listView.setAdapter(adapter());
				search(searchEt.getText().toString());
			}
		});
		searchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit reruns the search, with the trimmed key, on the side shown.
				search(s.toString().trim());
			}
		});
		final RapidView letters = (RapidView) findViewById(R.id.letterlistview);
		letters.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Maps the touch height to a letter slot. For example, with count 27 and a 540 px
				// strip, y=100 gives 100*27/540=5; the clamp keeps drags above or below the strip
				// within 0..count-1.
				int index = Math.max(0, Math.min(RapidView.count - 1, (int) (event.getY() * RapidView.count / v.getHeight())));
				// A negative position means the adapter has no header for that letter, and the
				// list stays where it is.
				int position = adapter().getHeaderSelection(index);
				if (position >= 0) {
					listView.setSelection(position);
				}
				// The strip keeps its touched look until the finger lifts; invalidate redraws it
				// with the new state.
				letters.setTouch(event.getAction() != MotionEvent.ACTION_UP);
				letters.invalidate();
				// Consuming every event keeps the MOVE events coming, so a drag keeps scrolling
				// the list.
				return true;
			}
		});
		findViewById(R.id.btn_title_rightbutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null asks showForm for an empty add form.
				showForm(null);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				offer(adapter().getItem(position));
			}
		});
		// Registers for core events; the matching removal is in onDestroy.
		QCore.getInstance().addUIListener(this);
	}

	@Override
	protected void onDestroy() {
		QCore.getInstance().removeUIListener(this);
		super.onDestroy();
	}

	/**
	 * Picks the adapter by showLocal; every action that touches the list goes through here.
	 */
	private ContactListAdapter adapter() {
		return showLocal ? localAdapter : webAdapter;
	}

	private void search(String key) {
		ContactManager cm = ContactManager.getInstance();
		// Replaces the adapter's data with ContactManager's local or cloud matches, chosen by
		// showLocal.
		adapter().setData(showLocal ? cm.searchLContactsIterate(key) : cm.searchWContactsIterate(key));
	}

	/** Call, edit or delete the contact. */
	private void offer(final Contact contact) {
		// The item order matters: the handler below reads which as 0 for call, 1 for edit and any
		// other value for delete.
		String[] items = { getString(R.string.call), getString(R.string.submit_modfiy), getString(R.string.delete_contact) };
		new AlertDialog.Builder(this).setTitle(contact.getName()).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// Only the first number is dialled.
					CallActivity.callOut(ContactActivity.this, contact.getNumbers().get(0));
				} else if (which == 1) {
					showForm(contact);
				} else {
					CustomDialog.showAlert(ContactActivity.this, null, getString(R.string.contact_delete), getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface d, int w) {
									// Only the request goes to the core; the adapter is left as it
									// is here, and lists reach it through the update events in
									// onUIEvent.
									QCore.getInstance().postCoreEvent(QCore.Q_DELETE_CONTACT, contact);
								}
							}, getString(R.string.cancel), null);
				}
			}
		}).show();
	}

	/**
	 * The name and number form: a new contact on the side shown (event 3), or the given one
	 * edited (event 4).
	 */
	private void showForm(final Contact contact) {
		final View form = View.inflate(this, R.layout.layout_add_contact, null);
		final EditText nameEt = (EditText) form.findViewById(R.id.name_et);
		final EditText numberEt = (EditText) form.findViewById(R.id.number_et);
		// The first number is the one shown and edited; it is kept so the edit can find its entry
		// in the numbers map under the old key.
		final String oldNumber = contact == null ? null : contact.getNumbers().get(0);
		if (contact != null) {
			nameEt.setText(contact.getName());
			numberEt.setText(oldNumber);
		}
		// An existing contact gets the info title; a new one gets the add title for the side
		// shown.
		int title = contact != null ? R.string.contact_info : showLocal ? R.string.add_local_contact : R.string.add_yunhua_contact;
		CustomDialog.showCustomDialog(this, getString(title), form, getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String name = nameEt.getText().toString().trim();
				String number = numberEt.getText().toString().trim();
				// Either field empty after trimming stops the save with a toast; if both are
				// empty, the name message is the one shown.
				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number)) {
					Toast.makeText(ContactActivity.this, TextUtils.isEmpty(name) ? R.string.contact_name_is_empty
							: R.string.number_cannot_null, Toast.LENGTH_SHORT).show();
					return;
				}
				if (contact == null) {
					// The contact class, the mobile number type and its label all follow the side
					// shown.
					Contact added = showLocal ? new LocalContact() : new WebContact();
					added.setName(name);
					if (showLocal) {
						added.setNumber(Phone.TYPE_MOBILE, LocalContact.typeLabelMap.get(Phone.TYPE_MOBILE), number);
					} else {
						added.setNumber(WebContact.NUMBERTYPE_MOBILE, WebContact.typeLabelMap.get(WebContact.NUMBERTYPE_MOBILE), number);
					}
					QCore.getInstance().postCoreEvent(QCore.Q_ADD_CONTACT, added);
				} else {
					contact.setName(name);
					// The numbers map is keyed by number, so the entry is taken out under the old
					// number and put back under the new one; setting the number alone would leave
					// it under its old key.
					Contact.ContactNumber cn = contact.getNumbersMap().remove(oldNumber);
					cn.setNumber(number);
					contact.getNumbersMap().put(number, cn);
					QCore.getInstance().postCoreEvent(QCore.Q_UPDATE_CONTACT, contact);
				}
			}
		}, getString(R.string.cancel), null, true);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onUIEvent(Object source, final int event, final Object obj) {
		// Adapters and toasts are touched only inside runOnUiThread, whatever thread delivers the
		// event.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (event) {
				case QCore.Q_UPDATE_LOCAL_CONTACTS:
				case QCore.Q_UPDATE_WEB_CONTACTS:
					// A null list leaves the adapter unchanged.
					if (obj != null) {
						(event == QCore.Q_UPDATE_LOCAL_CONTACTS ? localAdapter : webAdapter).setData((ArrayList<Contact>) obj);
					}
					break;
				case QCore.Q_LOAD_WEBCONTACT_FAIL:
					Toast.makeText(ContactActivity.this, R.string.contact_get_web_contact_fail, Toast.LENGTH_SHORT).show();
					break;
				case QCore.Q_ADD_CONTACT:
					// Only an explicit Boolean.FALSE reports a failed add; any other result is
					// silent.
					if (Boolean.FALSE.equals(obj)) {
						Toast.makeText(ContactActivity.this, R.string.contact_save_contact_fail, Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		});
	}
}
