/*
 * Holds an age and a date of birth as a long, both set only by the constructor; nothing checks
 * that the two agree.
 */
package com.jalveza.android.events;

public class AgeChangedEvent {

    private int mAge;
    private long mDateOfBirthInMillis;

    public AgeChangedEvent(int age, long dateOfBirthInMillis) {
        mAge = age;
        mDateOfBirthInMillis = dateOfBirthInMillis;
    }

    public int getAge() {
        return mAge;
    }

    public long getDateOfBirthInMillis() {
        return mDateOfBirthInMillis;
    }
}
