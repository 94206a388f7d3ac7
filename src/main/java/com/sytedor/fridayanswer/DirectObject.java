/*
 * Plain holder for one direct-answer entry, filled by DirectAnswer.
 */
package com.sytedor.fridayanswer;

public class DirectObject {
    public String mContactName,mPhoneNumber,mEmail,mCity;

    public long mTimeStamp,mFridayId;

    public int mCount;
}
