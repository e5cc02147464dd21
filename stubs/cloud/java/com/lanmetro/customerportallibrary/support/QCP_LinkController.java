package com.lanmetro.customerportallibrary.support;

import android.content.Context;

import com.lanmetro.customerportallibrary.dataStruct.QCP_CaseData;
import com.lanmetro.customerportallibrary.dataStruct.QCP_DataObject;
import com.lanmetro.customerportallibrary.dataStruct.QCP_ProductInfoObject;
import com.lanmetro.customerportallibrary.dataStruct.QCP_Response;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stand-in: the client of the support-ticket server, which can't be had here. Cases are kept on the
 * device instead: each one a JSON file under files/support_cases/, its log copied beside it. The form's
 * lists come from the device (its countries and time zones); it has no product catalogue (empty).
 */
public class QCP_LinkController {

    private static File casesDir(Context context) {
        File dir = new File(context.getFilesDir(), "support_cases");
        dir.mkdirs();
        return dir;
    }

    /** @return the new case's ids, or null when it could not be stored. */
    public QCP_Response createCase(Context context, QCP_CaseData caseData) {
        try {
            QCP_Response response = new QCP_Response();
            response.setCaseId(UUID.randomUUID().toString());
            response.setReplyRecordId(UUID.randomUUID().toString());
            response.setContactId(caseData.getContactId());
            JSONObject json = new JSONObject().put("caseId", response.getCaseId())
                    .put("replyRecordId", response.getReplyRecordId()).put("qid", caseData.getQid())
                    .put("email", caseData.getEmail()).put("issueType", caseData.getIssueType())
                    .put("subject", caseData.getIssueSubject()).put("description", caseData.getDesception())
                    .put("country", caseData.getCountry()).put("timezone", caseData.getTimezone())
                    .put("productModel", caseData.getProductModel());
            write(new File(casesDir(context), response.getReplyRecordId() + ".json"), json.toString().getBytes("UTF-8"));
            return response;
        } catch (Exception e) {
            return null;
        }
    }

    /** @return the URL of the log as stored with the case, or null on failure. */
    public String uploadLog(Context context, String path, String caseId, String replyRecordId) {
        try (InputStream in = new FileInputStream(path)) {
            File log = new File(casesDir(context), replyRecordId + "-" + new File(path).getName());
            try (OutputStream out = new FileOutputStream(log)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; )
                    out.write(buf, 0, n);
            }
            return log.toURI().toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Records url under fileName as the attachment of the reply record. */
    public boolean updateAttachmentUrl(Context context, String fileName, String url, String replyRecordId) {
        try {
            File record = new File(casesDir(context), replyRecordId + ".json");
            if (!record.exists())
                return false;
            byte[] data = new byte[(int) record.length()];
            try (InputStream in = new FileInputStream(record)) {
                in.read(data);
            }
            JSONObject json = new JSONObject(new String(data, "UTF-8")).put("attachmentName", fileName).put("attachmentUrl", url);
            write(record, json.toString().getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void write(File file, byte[] data) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    public ArrayList<QCP_DataObject> getCountryList(Context context) {
        ArrayList<QCP_DataObject> list = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            Locale locale = new Locale("", code);
            QCP_DataObject data = new QCP_DataObject();
            data.setAPI_KEY(locale.getDisplayCountry(Locale.ENGLISH));
            data.setVALUE(locale.getDisplayCountry());
            list.add(data);
        }
        return list;
    }

    /** Keys read "(UTC+08:00) Asia/Taipei", the form the support page matches offsets in. */
    public ArrayList<QCP_DataObject> getTimezoneList(Context context) {
        ArrayList<QCP_DataObject> list = new ArrayList<>();
        for (String id : TimeZone.getAvailableIDs()) {
            int minutes = TimeZone.getTimeZone(id).getRawOffset() / 60000;
            String key = String.format(Locale.US, "(UTC%s%02d:%02d) %s", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60, id);
            QCP_DataObject data = new QCP_DataObject();
            data.setAPI_KEY(key);
            data.setVALUE(key);
            list.add(data);
        }
        return list;
    }

    /** The catalogue's access key: none, as there is no catalogue. */
    public String getAidKey() {
        return "";
    }

    public ArrayList<QCP_ProductInfoObject> getProductModelList(Context context, String aidKey) {
        return new ArrayList<>();
    }
}
