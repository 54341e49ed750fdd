/*
 * Builds slash-separated storage paths from tenant, account and form values using fixed
 * String.format templates. Attachment, image and rich-text paths put the current month in yyyyMM
 * form as the third segment, export paths put the current day in yyyyMMdd form, and bill, report
 * and document image paths put a fixed word there. Every method is static, and the private
 * constructor throws, so the class is never instantiated.
 */
package kd.bos.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kd.sdk.annotation.SdkPublic;

/**
 * 生成文件名，规则：租户_账套_月份_应用_表单标识_表单实例ID_附件/图片_文件名
 *
 */
@SdkPublic
public class FileNameUtils {

    /**
     * This template has six segments and is used for export paths and document image paths.
     */
    public static final String FMT_PATH_EXPORT = "/%s/%s/%s/%s/%s/%s";
    /**
     * This template has eight segments: tenant, account, month, app, form, pk, type and file name.
     */
    public static final String FMT_PATH = "/%s/%s/%s/%s/%s/%s/%s/%s";
    public static final String FMT_ATT_PATH = "/%s/%s/%s/%s/%s";
    public static final String FMT_MONTH = "%s-%s";
    public static final String PATH_VERSION ="?v=1";
    public static final String TYPE_ATTACHMENT = "attachments";
    public static final String TYPE_IMAGE = "images";
    public static final String TYPE_RICH_RESOURCES = "rich_resources";

    private FileNameUtils(){
        // Throwing here refuses instances even when the constructor is reached through reflection.
        throw new IllegalStateException("Utility class");
    }

    public static String getAttachmentFileName(String tenantId, String accountId, String appId, String formId, Object pkId, String filename) {
        return getFileName(tenantId, accountId, appId, formId, pkId, TYPE_ATTACHMENT, filename);
    }

    /*get attachment file name by attachment pk*/
    public static String getAttachmentFileName(String tenantId, String accountId, Object attPk, String filename) {
        return getAttachmentName(tenantId, accountId, attPk, TYPE_ATTACHMENT, filename);
    }

    public static String getBillImageFileName(String tenantId, String accountId,String entityNumber, String fileName) {
        // For example, tenant "t", account "a", entity "e" and file "x.png" give
        // "/t/a/bill/e/x.png".
        return String.format(FMT_ATT_PATH, tenantId, accountId,"bill", entityNumber, fileName);
    }

    public static String getRptImageFileName(String tenantId, String accountId,String entityNumber, String fileName) {
        return String.format(FMT_ATT_PATH, tenantId, accountId,"rpt", entityNumber, fileName);
    }

    public static String getImageAttFileName(String tenantId, String accountId,String entityNumber, Object pkId, String fileName) {
        // The pk is turned to text with String.valueOf, so a null pk appears as the segment
        // "null".
        return String.format(FMT_PATH_EXPORT, tenantId, accountId, "doc", entityNumber, String.valueOf(pkId), fileName);
    }

    public static String getImageFileName(String tenantId, String accountId, String appId, String formId, Object pkId, String filename) {
        return getFileName(tenantId, accountId, appId, formId, pkId, TYPE_IMAGE, filename);
    }

    public static String getRichTextResource(String tenantId, String accountId, String appId, String formId, Object pkId, String filename) {
        return getFileName(tenantId, accountId, appId, formId, pkId, TYPE_RICH_RESOURCES, filename);
    }


    static String getFileName(String tenantId, String accountId, String appId, String formId, Object pkId, String type, String filename) {
        String monthStr = getMonthStr();
        // For example, ("t","a","app","form",5,"images","x.png") gives
        // "/t/a/<yyyyMM>/app/form/5/images/x.png"; a null argument is formatted by %s as "null".
        return String.format(FMT_PATH, tenantId, accountId, monthStr, appId, formId, pkId, type, filename);
    }

    static String getAttachmentName(String tenantId, String accountId, Object attPk, String type, String fileName) {
        String monthStr = getMonthStr();
        // The result is "/tenant/account/<yyyyMM>/<attPk>/<fileName>".
        return String.format(FMT_ATT_PATH, tenantId, accountId, monthStr, String.valueOf(attPk), fileName);
    }

    public static String getExportFileName(String tenantId, String accountId, String appId, String tag, String filename) {
        String format = "yyyyMMdd";
        // The date uses the JVM default time zone, so servers in different zones can form
        // different folders near midnight.
        String dateStr = new SimpleDateFormat(format).format(new Date());
        return String.format(FMT_PATH_EXPORT, tenantId, accountId, dateStr, appId, tag, filename);
    }

    public static String getExportFolderName(String tenantId, String accountId, String appId,String tag, String filename){
        String format = "yyyyMMdd";
        String dateStr = new SimpleDateFormat(format).format(new Date());
        // This builds the same string as getExportFileName from the same arguments.
        return String.format(FMT_PATH_EXPORT,tenantId,accountId,dateStr,appId,tag,filename);
    }

    static String getMonthStr() {
        Calendar cale = Calendar.getInstance();
        // A new SimpleDateFormat is made on each call because that class is not thread-safe to
        // share.
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMM");
        return sf.format(cale.getTime());
    }

}
