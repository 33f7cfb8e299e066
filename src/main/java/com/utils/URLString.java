/*
 * Holds shared constants: the web base URL, a set of string identifiers and storage folder paths.
 * SetImage and StoreImageFromBitmap1 both read WebURL and RootImagePathHide, so images stored by
 * one are found by the other.
 */
package com.utils;

import android.os.Environment;

public class URLString {
    /**
     * SetImage removes this prefix from image addresses to form relative paths, then adds it back
     * when loading remotely.
     */
    public static final String WebURL = "https://app.clinic-portal.example";
    /**
     * Every identifier value starts with "storeA_", followed by the constant's name without "str".
     * The exceptions are strGetUser, whose value ends in "GetUserData", and strGetDoctorUID, whose
     * value ends in "GetDoctorUIDDoc".
     */
    public static final String strLogin="storeA_Login";
    public static final String strGetUser="storeA_GetUserData";

    public static final String strGetStaffFullPart="storeA_GetStaffFullPart";
    public static final String strGetTour="storeA_GetTour";
    public static final String strGetEventByMonth="storeA_GetEventByMonth";
    public static final String strGetDesignation="storeA_GetDesignation";
    public static final String strGetCallReport="storeA_GetCallReport";
    public static final String strGetRemarks="storeA_GetRemarks";
    public static final String strGetProCall="storeA_GetProCall";

    public static final String strGetTeritary="storeA_GetTeritary";
    public static final String strGetArea="storeA_GetArea";
    public static final String strGetDoctorUID="storeA_GetDoctorUIDDoc";
    public static final String strGetDoctorUIDNonDoc="storeA_GetDoctorUIDNonDoc";
    public static final String strSaveDailyCall="storeA_SaveDailyCall";
    public static final String strSaveDailyAllCall="storeA_SaveDailyAllCall";
    public static final String strGetTodayCall="storeA_GetTodayCall";
    public static final String strSaveTour="storeA_SaveTour";
    public static final String strApproveTourPlan="storeA_ApproveTourPlan";
    public static final String strGetTravelType="storeA_GetTravelType";
    public static final String strSaveExpence="storeA_SaveExpence";
    public static final String strUpdateExpence="storeA_UpdateExpence";
    public static final String strApproveExpence="storeA_ApproveExpence";

    public static final String strGetQualification="storeA_GetQualification";
    public static final String strGetSpeciality="storeA_GetSpeciality";
    public static final String strGetCategory="storeA_GetCategory";
    public static final String strSaveDoctor="storeA_SaveDoctor";
    public static final String strUpdateDoctor="storeA_UpdateDoctor";

    public static final String strGetLeaveType="storeA_GetLeaveType";
    public static final String strGetLeave="storeA_GetLeave";
    public static final String strSaveLeave="storeA_SaveLeave";
    public static final String strApproveLeave="storeA_ApproveLeave";
    public static final String strGetExpenseType="storeA_GetExpenseType";

    public static final String strGetAreaRootUID="storeA_GetAreaRootUID";
    public static final String strGetRoot="storeA_GetRoot";

    public static final String strGetAreaRoot="storeA_GetAreaRoot";
    public static final String strGetAreaMulti="storeA_GetAreaMulti";

    public static final String strGetExpence="storeA_GetExpence";

    public static final String strChangePass="storeA_ChangePass";

    public static final String strGetPatient="storeA_GetPatient";
    public static final String strGetRefPatientList="storeA_GetRefPatientList";
    public static final String strGetRefType="storeA_GetRefType";
    public static final String strGetStation="storeA_GetStation";
    public static final String strSavePatient="storeA_SavePatient";
    public static final String strGetCity="storeA_GetCity";
    public static final String strApprovePatient="storeA_ApprovePatient";

    /**
     * These paths are computed once, when the class is first loaded, from the external storage
     * directory, and they share the "Acme Outreach" folder.
     */
    public static final String RootPath= Environment.getExternalStorageDirectory()+"/Acme Outreach";
    /**
     * The leading dot in ".Image" marks a hidden folder by Unix naming convention; it stays
     * separate from the visible "Image" folder below.
     */
    public static final String RootImagePathHide=Environment.getExternalStorageDirectory()+"/Acme Outreach/.Image";
    public static final String RootImagePath=Environment.getExternalStorageDirectory()+"/Acme Outreach/Image";
    public static final String RootPrintPath=Environment.getExternalStorageDirectory()+"/Acme Outreach/Print";

    /**
     * The only non-final field, so it can be reassigned at run time; it starts as an empty string.
     */
    public static String RootDatabaseCache="";
}
