/*
 * Collects the choices for an appointment request (branch, date, type and option uids) and lets
 * them pass between Android components as a Parcelable. The private Parcel constructor reads
 * fields in exactly the order writeToParcel writes them, so the two must change together.
 */
package com.obbetix.units.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;

public class ScheduleEmailModel implements Parcelable{
    public static final String PARCELABLE_TAG = "schedule_email";

    private String branch, uid, branchEmail, senderEmail, typeUid;
    private ArrayList<String> optionsList;
    private Calendar selectedDate;
    private int year, month, day;



    /**
     * Only year, month and day cross the parcel; selectedDate stays null on the restored copy.
     */
    private ScheduleEmailModel(Parcel in){
        this.branch = in.readString();
        this.uid = in.readString();
        this.branchEmail = in.readString();
        this.senderEmail = in.readString();
        this.year = in.readInt();
        this.month = in.readInt();
        this.day = in.readInt();
        this.typeUid = in.readString();
        optionsList = new ArrayList<>();
        // Options travel as an Object array, and each element is cast back to String.
        for (Object option : in.readArray(null)){
            optionsList.add((String) option);
        }
    }

    public ScheduleEmailModel(){
        optionsList = new ArrayList<>();
    }

    public void setLocation(ModBranchLocation location, String branchName){
        this.branch = branchName;
        this.uid = location.getUid();
        this.branchEmail = location.getEmail();
    }

    public String getLocationName(){
        return this.branch;
    }

    /**
     * Cloned so later changes to the caller's calendar leave the stored date alone; month is
     * Calendar's zero-based value.
     */
    public void setAppointmantDate(Calendar calendar){
        this.selectedDate = (Calendar) calendar.clone();
        this.day = this.selectedDate.get(Calendar.DAY_OF_MONTH);
        this.month = this.selectedDate.get(Calendar.MONTH);
        this.year = this.selectedDate.get(Calendar.YEAR);
    }

    public int getSelectedDay(){
        return this.day;
    }

    public void setAppointmentTypeUid(String typeUid){
        this.typeUid = typeUid;
    }

    public String getSelectedType(){
        return this.typeUid;
    }

    public void addAppointmentOption(String optionUid){
        optionsList.add(optionUid);
    }

    /**
     * ArrayList.remove(Object) drops only the first equal entry and does nothing when none
     * matches.
     */
    public void removeAppointmentOption(String optionUid){
        optionsList.remove(optionUid);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.branch);
        dest.writeString(this.uid);
        dest.writeString(this.branchEmail);
        dest.writeString(this.senderEmail);
        dest.writeInt(this.year);
        dest.writeInt(this.month);
        dest.writeInt(this.day);
        dest.writeString(this.typeUid);
        dest.writeArray(optionsList.toArray());
    }

    /**
     * Required by Parcelable; Android uses it to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<ScheduleEmailModel> CREATOR = new Parcelable.Creator<ScheduleEmailModel>(){

        @Override
        public ScheduleEmailModel createFromParcel(Parcel source) {
            return new ScheduleEmailModel(source);
        }

        @Override
        public ScheduleEmailModel[] newArray(int size) {
            return new ScheduleEmailModel[size];
        }
    };
}
