package co.kr.ixmenex.frnz.manager;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import co.kr.ixmenex.frnz.data.ContactUser;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;

/**
 * Reads numbers and names from the phone's contacts.
 */
public class ContactManager {

	private Context context;

	public ContactManager(Context context) {
		this.context = context;
	}

	/** The numbers in the phone's contacts, as UploadContactList sends them. */
	public JSONArray getPhoneNumbers() {
		JSONArray numbers = new JSONArray();
		// There is one entry per phone row, so a contact with two numbers gives two entries.
		// Numbers stay as typed, and repeats are kept.
		Cursor c = context.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER }, null, null, null);
		if (c == null)
			return numbers;
		while (c.moveToNext())
			numbers.put(c.getString(0));
		c.close();
		return numbers;
	}

	/**
	 * Sets each user's name to the phone's contact name for its number; a number that is not in
	 * the phone's contacts leaves the name null.
	 */
	public void fillNameByNumber(ArrayList<ContactUser> users) {
		for (ContactUser user : users) {
			// A user without a phone keeps whatever name it had.
			if (TextUtils.isEmpty(user.phone))
				continue;
			// PhoneLookup matches the number across formatting differences. Encoding keeps
			// characters such as '+' or '#' inside the path. Only the first match's name is used.
			Cursor c = context.getContentResolver().query(
					Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(user.phone)),
					new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
			if (c == null)
				continue;
			if (c.moveToFirst())
				user.name = c.getString(0);
			c.close();
		}
	}

	/**
	 * Sorts by name; members ("frnz") stay ahead of the others, since the list shows them as the
	 * first section.
	 */
	public void sortContactListByName(ArrayList<ContactUser> users) {
		final Collator collator = Collator.getInstance();
		Collections.sort(users, new Comparator<ContactUser>() {
			public int compare(ContactUser a, ContactUser b) {
				boolean am = "frnz".equals(a.type), bm = "frnz".equals(b.type);
				if (am != bm)
					return am ? -1 : 1;
				// String.valueOf sorts a null name as the text "null". The collator follows the
				// device locale.
				return collator.compare(String.valueOf(a.name), String.valueOf(b.name));
			}
		});
	}
}
