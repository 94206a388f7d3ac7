/*
 * Copies the contact and city entries of a direct answer from JSON arrays into DirectObject lists.
 * Each extract call appends to its list, which starts empty from the initializer, so repeated
 * calls accumulate entries.
 */
package com.sytedor.fridayanswer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DirectAnswer {

    public static final int PEOPLE = 1, TIME = 2, LOCATION = 3;

    public int mTotalCount, mType;
    public long mStartTimeStamp, mEndTimeStamp;
    public ArrayList<DirectObject> mContact;
    public ArrayList<DirectObject> mLocations;

    {
        mContact = new ArrayList<DirectObject>();
        mLocations = new ArrayList<DirectObject>();
    }

    /**
     * Reads at most 11 entries, indexes 0 through 10. JSONObject.get throws for an absent key, so
     * an entry lacking "name", or lacking "number" when name is null, aborts with JSONException
     * after the earlier entries were already added.
     */
    public void extractDirectContacts(JSONArray eventJson) throws JSONException {

        /**
         * Limit the number of entries taken to avoid a large response.
         */
        
        for (int i=0;i<eventJson.length()&&i<=10;i++){
            DirectObject eventObject = new DirectObject();

            // JSONObject.NULL equals null, so a JSON null name counts as missing and the number is
            // tried instead.
            if (!eventJson.getJSONObject(i).get("name").equals(null)){
                eventObject.mContactName = eventJson.getJSONObject(i).getString("name");
            }else if (!eventJson.getJSONObject(i).get("number").equals(null)){
                eventObject.mPhoneNumber = eventJson.getJSONObject(i).optString("number");
                eventObject.mContactName = eventObject.mPhoneNumber;
            }

            eventObject.mCount = eventJson.getJSONObject(i).optInt("count");

            eventObject.mFridayId = eventJson.getJSONObject(i).optLong("friday_id");

            eventObject.mEmail = eventJson.getJSONObject(i).optString("email");

            if (eventObject.mContactName == null){

                eventObject.mContactName = eventObject.mPhoneNumber;

            }

            // optString never returns null, so after this step the contact name is always set,
            // possibly to an empty string when email is absent too.
            if (eventObject.mContactName == null){

                eventObject.mContactName = eventObject.mEmail;

            }

            mContact.add(eventObject);

        }
    }

    /**
     * Same 11-entry limit; a missing city becomes an empty string and a missing count 0.
     */
    public void extractDirectLocations(JSONArray eventJson) throws JSONException {


        /**
         * Limit the number of entries taken to avoid a large response.
         */

        for (int i=0;i<eventJson.length()&&i<=10;i++){
            DirectObject eventObject = new DirectObject();

            eventObject.mCount = eventJson.getJSONObject(i).optInt("count");

            eventObject.mCity = eventJson.getJSONObject(i).optString("city");

            mLocations.add(eventObject);

        }
    }

}
