/*
 * Lets an activity pick a device contact and fill two text fields with its display name and a
 * digits-only phone number. selectContact stores the request code, activity and fields, then
 * launches the system contact picker. The activity must forward its own onActivityResult here;
 * that method reads the contact, gathers its numbers into phones, and either fills the number
 * field directly or, when there are several, asks the user through a dialog.
 */
package com.lanbedex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

public class ContactUtil{
	/**
	 * Set by selectContact and used later by onActivityResult and the dialog, so selectContact
	 * must run before any result is forwarded.
	 */
	protected Activity _activity;
	protected EditText _edt;
	protected EditText _edtName;
	/**
	 * Only results whose request code equals this value are handled; other request codes are
	 * ignored.
	 */
	protected int _resultID = 0;
	
    /**
     * Numbers of the most recently picked contact. The list is replaced on each pick and read by
     * the dialog when an item is tapped.
     */
    protected ArrayList<CharSequence> phones = new ArrayList<CharSequence>();

	public  void selectContact(View view, int result_id, Activity ctx, EditText edt, EditText edtName) 
	{
		_resultID= result_id;
		_activity = ctx;
		_edt = edt;
		_edtName = edtName;
		ctx.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), result_id);			
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or failed pick leaves both fields unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

     
        Cursor cursor = null;

        if (requestCode == _resultID) {

            try {
                // getData() method will have the Content Uri of the selected contact
                Uri result = data.getData();
                
                String saved_name = "" + _edtName.getText();
                
                Cursor c =  _activity.managedQuery(result, null, null, null, null);
                // The name comes from the picked contact row itself. If that row is missing, the
                // name field keeps its text.
                if (c.moveToFirst()) {
                    String name = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

                    _edtName.setText(name);

                }

                // The picked URI ends in the contact's id, which is used to filter the phone data
                // table down to that contact's numbers.
                String contactId = result.getLastPathSegment();
                cursor = _activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);

                int phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                phones = new ArrayList<CharSequence>();
                while (cursor.moveToNext()) {
                        String number = cursor.getString(phoneIdx);
                        phones.add(number);

                }
                // One number is written at once and several open the chooser. With no numbers, the
                // number field is left untouched.
                if (phones.size() == 1)
                {
                	// A null number becomes the text "null", which cleanNumber reduces to an empty
                	// string.
                	String the_phone = "" + phones.get(0);
                	
                	the_phone = cleanNumber(the_phone);
                    _edt.setText(the_phone);    
                    // Places the cursor after the last digit.
                    _edt.setSelection(the_phone.length(), the_phone.length());
                }
                else if (phones.size() > 1)
                    showSelectPhoneDialog();

            } catch (Exception e) {
                // Any failure, such as a missing column, is only logged. A name already written to
                // the field stays there.
                Log.e("ContactUtil", "contact pick failed", e);
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
        }
     
    }

    /**
     * Builds the chooser from a copy of phones. A tap cleans the chosen number, writes it the same
     * way as the single-number case, and closes the dialog.
     */
    protected void showSelectPhoneDialog()
    {
        final CharSequence[] items = new CharSequence[phones.size()];
        
        for (int i = 0; i < phones.size(); i++)
        {               	
            items[i] =  phones.get(i);
        }
        

        AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
        builder.setTitle("Select a phone");                
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) 
            {
            	String the_phone = "" + phones.get(item);
            	
            	the_phone = cleanNumber(the_phone);
                _edt.setText(the_phone);
                _edt.setSelection(the_phone.length(), the_phone.length());
                dialog.dismiss();
            }

        });

        builder.create().show();
        
    }

    
    /**
     * Drops every character that is not a digit, so "+1 (555) 010-9999" becomes "15550109999"; a
     * leading plus sign is lost too.
     */
    public static String cleanNumber(String theNumber)
    {
    	return theNumber.replaceAll("[^\\d]", "");
    }
}
