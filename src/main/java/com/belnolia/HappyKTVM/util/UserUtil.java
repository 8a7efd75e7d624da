/*
 * Manages device identity and user credentials for a login flow. It builds device UUID strings
 * from files or from the server, and keeps a user id and password in hidden files under "Android"
 * folders in internal and external storage. When no usable credentials are stored, it registers an
 * account, then logs in to obtain a token. All session state lives in public static fields, so
 * every instance and every background thread reads and writes the same values. The private helpers
 * m_ReqUuid, readOldUuid and m_LogInPrepear each start a worker thread and then block the caller,
 * polling a volatile flag every 100 ms. m_Login chains m_LogInPrepear, m_ReadUid and readOldUuid
 * before sending its login request, while Logout deletes the credential files and resets the
 * statics.
 */
package com.belnolia.HappyKTVM.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.belnolia.HappyKTVM.dataservice.MKQuery;
import com.belnolia.HappyKTVM.http.HttpPostRequest;
import com.belnolia.HappyKTVM.http.Json;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.module.AES;
import com.belnolia.HappyKTVM.module.MKConfig;
import com.belnolia.HappyKTVM.module.MKJson;
import com.belnolia.HappyKTVM.module.MyLog;
import com.belnolia.HappyKTVM.module.SimpleCrypto;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

/**
 * Uses m_Context, m_UrlControl and myControlUART, which it gets from MKQuery. myControlUART is
 * called with code 1 and a message after each server-reported failure, and with (10, 0) after each
 * credential change.
 */
public class UserUtil extends MKQuery {

    /**
     * Login state values: IDLE is set at construction and after every failed attempt, ING while
     * m_Login's thread runs, ED after a successful login or writeUid, and OFF only by Logout.
     * m_IsLogin treats only ED as logged in.
     */
    public final static int USER_LOGIN_STATUS_LOGIN_IDLE = 0;
    public final static int USER_LOGIN_STATUS_LOGIN_ING = 1;
    public final static int USER_LOGIN_STATUS_LOGIN_ED = 2;
    public final static int USER_LOGIN_STATUS_LOGIN_OFF = 3;

    /**
     * Zero means no user is loaded. m_ReadUid, the register paths and the login paths all
     * overwrite this shared value.
     */
    public static long m_UserId = 0;
    /**
     * Elsewhere the code accepts stored credentials only when this is exactly 32 characters long.
     * The server-issued passwords are stored after MD5.md5string. Logout sets it back to null.
     */
    public static String m_UserPwd = null;
    public static String m_Uuid = null;
    public static String m_UserUuid = null;
    /**
     * Filled from the token field of a login response and cleared to empty by Logout.
     */
    public static String m_Token = "";
    public static String m_DeviceName = "0"; // 设备名称
    public static String m_Channel = "1"; // 渠道号
    public static String m_NickName = null;

    /**
     * Static, so constructing any new UserUtil resets the login state seen by all instances.
     */
    public static int m_LoginStatus = USER_LOGIN_STATUS_LOGIN_IDLE;

    String TAG = "UserUtil";

    /**
     * Volatile so that the thread blocked in m_ReqUuid sees the worker's write. uuidString is
     * assigned before this flag, so the value is visible once the flag reads 1.
     */
    private volatile int m_uuidGetEnd = 0;
    private String uuidString = null;

    /**
     * Kept apart from the inherited m_Context and used only to send the login and logout
     * broadcasts.
     */
    private Context context;

    public UserUtil(Context context, MyListener myListener, String version) {
        super(context, myListener, version);
        // Resets the shared static status, including for other instances that are already running.
        m_LoginStatus = USER_LOGIN_STATUS_LOGIN_IDLE;
        this.context = context;
    }

    /**
     * Set to 1 only by the registration thread in m_LogInPrepear, and reset to 0 before each
     * attempt so that an earlier success is not counted again.
     */
    private int registerOk = 0;
    private int retLogin = 0;

    /**
     * Returns the raw response body of the UUID request, or null when the request does not return
     * 1, the body is blank, or an exception occurs. The calling thread is held in the polling loop
     * until the worker finishes.
     */
    private String m_ReqUuid() {
        uuidString = null;

        m_uuidGetEnd = 0;
        Thread thread = new Thread() {
            public void run() {

                try {
                    String url = m_UrlControl.getM_GetUuidUrl();
                    String[] key = {""};
                    String[] value = {""};

                    String[] jsonKey = {"status", "errorCode", "uuid"};

                    HttpPostRequest postMobile = new HttpPostRequest();
                    int res = postMobile.requestHttp(url, key, value);
                    String webContent = postMobile.getWebContext();

                    // The body is not parsed as JSON; the whole trimmed-length-checked text
                    // becomes the UUID as received.
                    if (res == 1 && webContent != null
                            && webContent.trim().length() > 0) {
                        uuidString = webContent;
                        MyLog.i(TAG, "uuidString = " + uuidString);
                    }

                    // The flag is set on both the success and the exception path, so the wait loop
                    // below always ends once the worker stops.
                    m_uuidGetEnd = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    m_uuidGetEnd = 1;
                }
            };
        };
        thread.start();

        // Polls every 100 ms. An interrupt is only logged, and waiting continues until the flag is
        // set.
        while (m_uuidGetEnd == 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return uuidString;

    }

    /**
     * Returns the cached static m_Uuid when it is present. Otherwise it reads external
     * "Android/.uuid", and if that yields nothing it fetches a UUID from the server and writes it
     * to that file. For example, on a first run with no file, m_ReqUuid is called and its result
     * is saved, and a later run reads the file instead. If the server returns null, m_Uuid stays
     * null and the next call tries again.
     */
    public String m_GetUuid() {
        if (m_Uuid == null || m_Uuid.length() <= 0) {
            String path = android.os.Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            String packName = "/Android";
            path += packName;
            File file = new File(path);
            // A failure to create the folder is ignored here; the later read is skipped because
            // the file won't exist, and the write's IOException is caught below.
            if (!file.exists()) {
                try {
                    file.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            File dataFile = new File(path);
            String userFile = dataFile + "/" + ".uuid";
            file = new File(userFile);
            if (file.exists()) {
                if (file.canRead()) {
                    try {
                        m_Uuid = FileUtil.m_ReadInstallationFile(file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Reached both when the file is missing and when it is unreadable or empty.
            if (m_Uuid == null || m_Uuid.length() == 0) {
                m_Uuid = m_ReqUuid();
                File UuidFile = new File(userFile);
                try {
                    FileUtil.m_WriteInstallationFile(UuidFile, m_Uuid);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return m_Uuid;
    }

    /**
     * Combines the device UUID, a newly requested server UUID and the channel into
     * "device.server.channel"; for example "A", "B" and channel "1" give "A.B.1". The result is
     * cached in m_UserUuid, so the server is asked only on the first call.
     */
    private String m_GetUserUuid() {
        if (m_UserUuid != null && m_UserUuid.length() > 0) {
            return m_UserUuid;
        }
        if (m_Uuid == null || m_Uuid.length() <= 0) {
            m_Uuid = m_GetUuid();
        }
        m_UserUuid = m_Uuid;

        // A null from m_ReqUuid is concatenated as the text "null".
        m_UserUuid += "." + m_ReqUuid() + "." + m_Channel;

        return m_UserUuid;
    }

    /**
     * Resolves one random UUID that persists as ".systemuuid" in two places: an "Android" folder
     * under the app's data directory and an "Android" folder on external storage. The internal
     * copy wins, then the external one, and a new random UUID is used when neither has text. Both
     * copies are then rewritten with the chosen value so they agree. The return value is
     * "mac|uuid|versionName|ChannelNum", and it is sent with every registration and login request.
     */
    public String getChannelUuid() {
        String uuidString = null;
        String subURI = "/Android";
        String uuidFileName = "/.systemuuid";
        String path = android.os.Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        String packName = subURI;
        path += packName;

        // getFilesDir().getParent() is the app's private data directory, so this copy survives
        // clearing of external storage.
        String dataPath = m_Context.getFilesDir().getParent();
        dataPath += packName;

        try {
            File dataFile = new File(dataPath);
            // When the folder is missing it is created, and no read is attempted because the file
            // cannot exist yet. mkdir creates only this one level.
            if (!dataFile.exists()) {
                dataFile.mkdir();
            } else {
                File userUuidFile = new File(dataPath + uuidFileName);
                if (userUuidFile.exists() && userUuidFile.canRead()) {
                    uuidString = FileUtil
                            .m_ReadInstallationFile(userUuidFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uuidString == null || uuidString.length() == 0) {
            try {
                File filepath = new File(path);
                if (!filepath.exists()) {
                    filepath.mkdir();
                } else {
                    File userUuidFile = new File(path + uuidFileName);
                    if (userUuidFile.exists() && userUuidFile.canRead()) {
                        uuidString = FileUtil
                                .m_ReadInstallationFile(userUuidFile);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only reached when neither stored copy produced text, so a new identity appears only on a
        // fresh device or after both files are lost.
        if (uuidString == null || uuidString.length() == 0) {
            uuidString = UUID.randomUUID().toString();
        }

        try {
            File filePath = new File(dataPath);
            if (!filePath.exists()) {
                filePath.mkdir();
            }
            File userUuidFile = new File(dataPath + uuidFileName);
            // Deleting and recreating gives each write an empty file, so no shorter value can
            // leave trailing text from an older one.
            if (userUuidFile.exists()) {
                userUuidFile.delete();
            }
            userUuidFile.createNewFile();
            FileUtil.m_WriteInstallationFile(userUuidFile, uuidString);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            File filePath = new File(path);
            if (!filePath.exists()) {
                filePath.mkdir();
            }
            File userUuidFile = new File(path + uuidFileName);
            if (userUuidFile.exists()) {
                userUuidFile.delete();
            }
            userUuidFile.createNewFile();
            FileUtil.m_WriteInstallationFile(userUuidFile, uuidString);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // For example, the MAC "AA:BB:CC:DD:EE:FF" gives
        // "AABBCCDDEEFF|<uuid>|<versionName>|<ChannelNum>"; the version name comes from CommonUtil
        // and the channel from MKConfig.
        uuidString = handleMacAddr() + "|" + uuidString + "|" + CommonUtil.getVersionName(m_Context) + "|" + MKConfig.getStringValue("ChannelNum");

        return uuidString;
    }

    /**
     * Removes the colons from the MAC address, and falls back to a fixed literal when no address
     * is available, so the first field of getChannelUuid is never empty.
     */
    private String handleMacAddr() {
        String ret = CommonUtil.getMacAddr(m_Context);
        if (ret != null && ret.length() > 0) {
            ret = ret.replace(":", "");
        } else {
            ret = "FF0102030405";
        }
        return ret;
    }

    /**
     * Tries three sources in order, stopping at the first that yields credentials: readOldUuid,
     * which does a server exchange for ".user2", then internal ".user3", then external ".user". In
     * each file, line one is the numeric id and line two the password. Success is reported only
     * once line two is read, and any further lines are ignored. A first line that is not a number
     * throws NumberFormatException, which the IOException handlers do not catch, so it propagates
     * to the caller.
     */
    private boolean m_ReadUid() {
        boolean ret = false;

        ret = readOldUuid();
        if (ret == false) {
            String packName = "/Android";

            String path1 = m_Context.getFilesDir().getParent();
            path1 += packName;
            String userDataFile = path1 + "/" + ".user3";
            File userFile = new File(userDataFile);
            // A file holding only the id line still sets m_UserId but leaves ret false, so the
            // external file is tried next and may overwrite it.
            if (userFile.exists()) {
                if (userFile.canRead()) {
                    try {
                        FileInputStream fstream = new FileInputStream(userFile);
                        DataInputStream in = new DataInputStream(fstream);
                        String strLine = null;
                        int i = 0;
                        // first line: user id, second line: password
                        while ((strLine = in.readLine()) != null) {
                            if (i == 0) {
                                m_UserId = Long.parseLong(strLine);
                            } else if (i == 1) {
                                m_UserPwd = strLine;
                                ret = true;
                            } else {
                                break;
                            }
                            i++;
                        }

                        in.close();
                        fstream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The external ".user" is read only when both the old-UUID exchange and the internal
            // file failed.
            if (ret == false) {

                String path = android.os.Environment
                        .getExternalStorageDirectory().getAbsolutePath();
                path += packName;

                String userFile1 = path + "/" + ".user";
                File file = new File(userFile1);
                if (file.exists()) {
                    if (file.canRead()) {
                        try {
                            FileInputStream fstream = new FileInputStream(file);

                            DataInputStream in = new DataInputStream(fstream);
                            String strLine = null;
                            // Read File Line By Line
                            int i = 0;

                            while ((strLine = in.readLine()) != null) {
                                if (i == 0) {
                                    m_UserId = Long.parseLong(strLine);
                                } else if (i == 1) {
                                    m_UserPwd = strLine;
                                    ret = true;
                                } else {
                                    break;
                                }
                                i++;
                            }
                            in.close();
                            fstream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * 读取旧的UUID
     */
    private boolean readOldUuid() {

        String filePath = m_Context.getFilesDir().getParent().toString()
                + "/Android"
                + "/" + ".user2";

        boolean ret = false;
        MyLog.w(TAG, "readOldUuid filePath = " + filePath);
        File file = new File(filePath);
        if (file.exists() && file.canRead()) {

            try {
                final String uuidSecret = FileUtil
                        .m_ReadInstallationFile(file);
                MyLog.w(TAG, "readOldUuid uuidSecret = " + uuidSecret);

                if (uuidSecret != null && uuidSecret.length() > 0) {
                    // 解密UUID
                    final String uuid = SimpleCrypto.decrypt("SIMPLE_CRYPTO_SEED",
                            uuidSecret);
                    MyLog.w(TAG, "readOldUuid uuid = " + uuid);
                    // Reset before the thread starts so the loop below waits for this exchange
                    // rather than an earlier one.
                    m_GetOldUuid = 0;
                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                String url = m_UrlControl.getM_GetIdByUuid();
                                String[] tmpkey = {"uuid", "dev", "channel",
                                        "t"};
                                String[] tmpvalue = {uuid, m_DeviceName,
                                        MKConfig.getStringValue("ChannelNum"),
                                        String.valueOf(System
                                                .currentTimeMillis())};

                                String[] key = {"webContent"};
                                // The parameters are turned into JSON by MKJson, AES-encrypted and
                                // sent as the single "webContent" form field. Registration, login
                                // and status requests in this class all use the same request
                                // shape.
                                String[] value = {AES.encrypt(
                                        MKJson.paramToJson(tmpkey, tmpvalue,
                                                true), "")};

                                String[] jsonKey = {"status", "errorCode",
                                        "uid", "pwd"};

                                HttpPostRequest postMobile = new HttpPostRequest();
                                int res = postMobile.requestHttp(url, key,
                                        value);
                                String webContent = postMobile.getWebContext();

                                if (res == 1 && webContent != null
                                        && webContent.trim().length() > 0) {
                                    Json json = new Json();
                                    String[] array = json.getJSON(webContent,
                                            jsonKey);

                                    // Status "0" means failure. The server's errorCode is passed
                                    // to myControlUART when present, otherwise the literal text
                                    // "array[0] = 0".
                                    if (array[0].equals("0")) {
                                        if (array[1].trim().length() > 0) {
                                            MyLog.e(TAG, array[1]);
                                            myControlUART(1, array[1].trim());
                                        } else {
                                            MyLog.e(TAG,
                                                    "array[0].equals(0) error");
                                            myControlUART(1, "array[0] = "
                                                    + array[0]);
                                        }
                                    } else {

                                        // The uid is parsed from the third field, and the password
                                        // is replaced by its MD5.md5string form. That hashed form
                                        // is what the 32-character checks in readOldUuid and
                                        // m_LogInPrepear expect.
                                        m_UserId = Long.parseLong(array[2]
                                                .trim());
                                        m_UserPwd = array[3];
                                        m_UserPwd = MD5.md5string(m_UserPwd);
                                        myControlUART(10, 0);
                                    }
                                    MyLog.i(TAG, "m_UserId = " + m_UserId);
                                }
                                m_GetOldUuid = 1;
                            } catch (Exception e) {
                                e.printStackTrace();
                                m_GetOldUuid = 1;
                            }
                        }
                    });
                    thread.start();
                    while (m_GetOldUuid == 0) {
                        Thread.sleep(100);
                        if (m_UserId > 0 && m_UserPwd.length() == 32) {
                            ret = true;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Volatile completion flag shared between readOldUuid's worker and its polling loop.
     */
    private volatile int m_GetOldUuid = 0;

    /**
     * Stores credentials supplied by the caller, writes them to ".user3", signals via
     * myControlUART and marks the session logged in without any server call. The password is kept
     * as given, not hashed. A non-numeric userid throws before any field changes; otherwise the
     * method always returns true.
     */
    public boolean writeUid(String userid, String pwd, String token) {
        m_UserId = Long.parseLong(userid);
        m_UserPwd = pwd;
        m_Token = token;
        m_WritedUid();
        myControlUART(10, 0);
        m_LoginStatus = USER_LOGIN_STATUS_LOGIN_ED;
        return true;
    }

    /**
     * Deletes external ".user" and rewrites internal ".user3" with the id, a newline and the
     * current password. This makes ".user3" the file m_ReadUid finds first after readOldUuid. ret
     * is never changed, so the method always returns false, and every caller ignores the result.
     */
    private boolean m_WritedUid() {
        boolean ret = false;

        String path = android.os.Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        String packName = "/Android";
        path += packName;

        String dataPath = m_Context.getFilesDir().getParent();
        dataPath += packName;

        File file = new File(path);
        if (!file.exists()) {
            try {
                file.mkdir();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        File dataFile = new File(dataPath);
        if (!dataFile.exists()) {
            try {
                dataFile.mkdir();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        // The external file is deleted but not rewritten, so after this call only the internal
        // copy holds the credentials.
        file = new File(path, ".user");
        if (file.exists()) {
            file.delete();
        }

        file = new File(dataPath, ".user3");
        if (file.exists()) {
            file.delete();
        }
        {
            // Write errors are only logged; the in-memory statics still hold the credentials even
            // if the file is left empty.
            try {
                file.createNewFile();
                FileWriter fw = new FileWriter(file);
                BufferedWriter bw = new BufferedWriter(fw);

                bw.write(m_UserId + "");
                bw.newLine();
                bw.write(m_UserPwd);

                bw.flush();
                bw.close();
                fw.close();

            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        return ret;
    }

    public long m_GetUid() {
        return m_UserId;
    }

    public String m_GetUidStr() {
        return String.valueOf(m_UserId);
    }

    public String m_GetPwd() {
        return m_UserPwd;
    }

    public String m_GetToken() {
        return m_Token;
    }

    public void m_SetToken(String token) {
        m_Token = token;
    }

    public static void m_SetNickName(String nickName) {
        m_NickName = nickName;
    }

    public static String m_GetNickName() {
        return m_NickName;
    }

    /**
     * Returns true only in state ED; ING, IDLE and OFF all count as not logged in.
     */
    public boolean m_IsLogin() {
        boolean ret = false;
        if (m_LoginStatus == USER_LOGIN_STATUS_LOGIN_ED) {
            ret = true;
        }
        return ret;
    }

    /**
     * Volatile completion flag for the registration thread started in m_LogInPrepear.
     */
    private volatile int m_getEnd = 0;

    /**
     * Makes sure usable credentials exist before a login. It reads the stored ones and registers
     * an anonymous account when the read failed, the id is not positive or the password is not 32
     * characters. The registration sends an empty pwd and the getChannelUuid string, then blocks
     * until the server answers.
     */
    private boolean m_LogInPrepear() {
        boolean ret = false;
        int needReigster = 0;

        ret = m_ReadUid();

        // Short-circuit order matters: when ret is false, m_UserPwd may be null, and the length
        // check is not reached.
        if (ret == false || m_UserId <= 0 || m_UserPwd.length() != 32) {
            needReigster = 1;

        }

        registerOk = 0;

        if (needReigster == 1) {
            m_getEnd = 0;
            Thread thread = new Thread() {
                public void run() {

                    try {
                        String url = m_UrlControl.getM_RegisterUrl();
                        String[] tmpkey = {"pwd", "uuid", "dev", "channel", "t"};
                        String[] tmpvalue = {"", getChannelUuid(),
                                m_DeviceName, MKConfig.getStringValue("ChannelNum"),
                                String.valueOf(System.currentTimeMillis())};

                        String[] key = {"webContent"};
                        String[] value = {AES.encrypt(
                                MKJson.paramToJson(tmpkey, tmpvalue, true), "")};

                        String[] jsonKey = {"status", "errorCode", "uid", "pwd"};

                        HttpPostRequest postMobile = new HttpPostRequest();
                        int res = postMobile.requestHttp(url, key, value);
                        String webContent = postMobile.getWebContext();

                        if (res == 1 && webContent != null
                                && webContent.trim().length() > 0) {
                            Json json = new Json();
                            String[] array = json.getJSON(webContent, jsonKey);

                            if (array[0].equals("0")) {
                                if (array[1].trim().length() > 0) {
                                    MyLog.e(TAG, array[1]);
                                    myControlUART(1, array[1].trim());
                                } else {
                                    MyLog.e(TAG, "array[0].equals(0) error");
                                    myControlUART(1, "array[0] = " + array[0]);
                                }
                            } else {

                                // The returned password is hashed and then saved to ".user3" at
                                // once, so the next m_ReadUid finds these credentials without
                                // registering again.
                                m_UserId = Long.parseLong(array[2].trim());
                                m_UserPwd = array[3];
                                m_UserPwd = MD5.md5string(m_UserPwd);
                                m_WritedUid();
                                registerOk = 1;
                                myControlUART(10, 0);
                            }
                            MyLog.i(TAG, "m_UserId = " + m_UserId
                                    + " UserUuid = " + m_UserUuid);
                        } else {
                            MyLog.e(TAG, "register error res = " + res);
                        }
                        m_getEnd = 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                        m_getEnd = 1;
                    }
                };
            };
            thread.start();
            while (m_getEnd == 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Example: valid stored credentials give needReigster 0 and true. A registration answered
        // with status "0" leaves registerOk at 0 and gives false, as does a thread exception.
        ret = needReigster == 0 || registerOk == 1;

        return ret;
    }

    /**
     * Starts login on a background thread and returns at once. A call made while the state is ING
     * is ignored, so only one login flow normally runs. The outcome appears only in m_LoginStatus,
     * the myControlUART calls and the saved files.
     */
    public void m_Login() {
        if (m_LoginStatus != USER_LOGIN_STATUS_LOGIN_ING) {
            m_LoginStatus = USER_LOGIN_STATUS_LOGIN_ING;
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    boolean ret = false;
                    ret = m_LogInPrepear();
                    if (ret) {
                        if (m_UserId <= 0 || m_UserPwd.length() != 32) { // 判断本地有没有保存用户信息

                        } else {

                            try {
                                String url = m_UrlControl.getM_LoginUrl();
                                String[] tmpkey = {"uid", "pwd", "uuid", "dev", "t"};
                                // Sends the stored 32-character password form, not a plaintext
                                // password, together with the getChannelUuid string.
                                String[] tmpvalue = {m_GetUidStr(),
                                        m_UserPwd, getChannelUuid(),
                                        m_DeviceName,
                                        String.valueOf(System
                                                .currentTimeMillis())};

                                String[] key = {"webContent"};
                                String[] value = {AES.encrypt(
                                        MKJson.paramToJson(tmpkey, tmpvalue,
                                                true), "")};

                                String[] jsonKey = {"status", "errorCode",
                                        "token"};

                                HttpPostRequest postMobile = new HttpPostRequest();
                                int res = postMobile.requestHttp(url, key,
                                        value);
                                String webContent = postMobile.getWebContext();

                                if (res == 1 && webContent != null
                                        && webContent.trim().length() > 0) {
                                    Json json = new Json();
                                    String[] array = json.getJSON(webContent,
                                            jsonKey);

                                    // Every failure path below resets the state to IDLE, so the
                                    // guard in m_Login allows another attempt.
                                    if (array[0].equals("0")) { // 失败
                                        if (array[1].trim().length() > 0) {
                                            MyLog.e(TAG, array[1]);
                                            myControlUART(1, array[1].trim());
                                        } else {
                                            MyLog.e(TAG,
                                                    "array[0].equals(0) error");
                                            myControlUART(1, "array[0] = "
                                                    + array[0]);
                                        }
                                        m_LoginStatus = USER_LOGIN_STATUS_LOGIN_IDLE;
                                    } else { // 成功
                                        MyLog.i(TAG, "login success");
                                        m_LoginStatus = USER_LOGIN_STATUS_LOGIN_ED;
                                        // The token is the third requested JSON field. m_WritedUid
                                        // then rewrites ".user3" with the credentials that were
                                        // just accepted.
                                        m_SetToken(array[2]);
                                        myControlUART(10, 0);
                                        m_WritedUid();
                                    }
                                } else {
                                    MyLog.e(TAG, "login error res = " + res);
                                    m_LoginStatus = USER_LOGIN_STATUS_LOGIN_IDLE;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                m_LoginStatus = USER_LOGIN_STATUS_LOGIN_IDLE;
                            }
                        }
                    } else {
                        m_LoginStatus = USER_LOGIN_STATUS_LOGIN_IDLE;
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Fire-and-forget request sent only while logged in; the response is not read. The same uid
     * value fills both the "userid" and "uid" fields.
     */
    public void m_UpdateLoginStatus() {
        if (m_IsLogin()) {
            Thread thread = new Thread() {
                public void run() {
                    try {
                        String url = m_UrlControl
                                .GetUpdateLoginStatusUrl();
                        String[] tmpkey = {"userid", "uid", "t"};
                        String[] tmpvalue = {String.valueOf(m_UserId),
                                m_GetUidStr(),
                                String.valueOf(System.currentTimeMillis())};

                        String[] key = {"webContent"};
                        String[] value = {AES.encrypt(
                                MKJson.paramToJson(tmpkey, tmpvalue, true), "")};

                        HttpPostRequest postMobile = new HttpPostRequest();
                        postMobile.requestHttp(url, key, value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                };
            };
            thread.start();
        }
    }

    /**
     * Tells the server about the logout and then calls myControlUART(10, 0). It leaves the local
     * state, files and statics untouched; Logout clears those.
     */
    public void m_LogoutLogin() {
        if (m_IsLogin()) {
            Thread thread = new Thread() {
                public void run() {
                    try {
                        String url = m_UrlControl.GetLogoutUrl();
                        String[] tmpkey = {"userid", "uid", "t"};
                        String[] tmpvalue = {String.valueOf(m_UserId),
                                m_GetUidStr(),
                                String.valueOf(System.currentTimeMillis())};

                        String[] key = {"webContent"};
                        String[] value = {AES.encrypt(
                                MKJson.paramToJson(tmpkey, tmpvalue, true), "")};

                        HttpPostRequest postMobile = new HttpPostRequest();
                        postMobile.requestHttp(url, key, value);
                        myControlUART(10, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                };
            };
            thread.start();
        }
    }

    /**
     * Deletes ".user2" and ".user3" in internal storage and ".user" in external storage. The
     * ".uuid" and ".systemuuid" files are left, so the device identity survives. It resets the
     * credential statics and sets the state to OFF, then calls the listener, if one is registered,
     * before sending the logout broadcast.
     */
    public void Logout() {
        //删除所有登录信息，本地文件
        String fileName = m_Context.getFilesDir().getParent() + "/Android/.user2";
        File file = new File(fileName);
        if (file.exists()) {
            //如果文件存在则删除
            file.delete();
            Log.d("", "--->>delete：" + fileName);
        }

        String fileName2 = m_Context.getFilesDir().getParent() + "/Android/.user3";
        File file2 = new File(fileName2);
        if (file2.exists()) {
            //如果文件存在则删除
            file2.delete();
            Log.d("", "--->>delete：" + fileName2);
        }

        String path = android.os.Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        String packName = "/Android";
        path += packName;
        File file1 = new File(path, ".user");
        if (file1.exists()) {
            file1.delete();
            Log.d("", "--->>delete：" + file1.getAbsolutePath());
        }

        m_UserId = 0;
        m_UserPwd = null;
        m_Token = "";
        m_LoginStatus = USER_LOGIN_STATUS_LOGIN_OFF;

        if (logoutListener != null)
            logoutListener.onLogoutListener();

        Intent intent = new Intent();
        intent.setAction("com.belnolia.HappyKTVM.logout");
        context.sendBroadcast(intent);
    }

    /**
     * Callback run synchronously on the thread that calls Logout.
     */
    public interface logoutListener {
        public void onLogoutListener();
    }

    /**
     * Returns whether credentials can be loaded. It also fills the statics as a side effect, and
     * may block on the readOldUuid network exchange.
     */
    public boolean checkLogin() {
        return m_ReadUid();
    }

    /**
     * Asynchronous; a successful registration fills the statics but does not save them to a file
     * or change the login state.
     */
    public void register(String email, String mobile, String password) {
        RegisterThread thread = new RegisterThread(email, mobile, password);
        thread.start();
    }

    /**
     * An empty or null username or password starts nothing and gives no callback or state change.
     */
    public void login(String username, String password) {
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            LoginThread thread = new LoginThread(username, password);
            thread.start();
        }
    }

    /**
     * Registers with email, mobile and password plus the device string. On success it stores the
     * returned uid and the MD5 form of the returned password in the statics only. Failures are
     * reported through myControlUART, and a failed HTTP request is silently dropped.
     */
    class RegisterThread extends Thread {

        private String email;
        private String mobile;
        private String password;

        public RegisterThread(String email, String mobile, String password) {
            this.email = email;
            this.mobile = mobile;
            this.password = password;
        }

        @Override
        public void run() {
            String url = m_UrlControl.getM_RegisterUrl();
            String[] tmpkey = {"email", "mobile", "pwd", "uuid", "dev", "channel", "t"};
            String[] tmpvalue = {email, mobile, password, getChannelUuid(),
                    m_DeviceName, MKConfig.getStringValue("ChannelNum"),
                    String.valueOf(System.currentTimeMillis())};

            String[] key = {"webContent"};
            String[] value = {AES.encrypt(
                    MKJson.paramToJson(tmpkey, tmpvalue, true), "")};

            String[] jsonKey = {"status", "errorCode", "uid", "pwd"};

            HttpPostRequest postMobile = new HttpPostRequest();
            int res = postMobile.requestHttp(url, key, value);
            String webContent = postMobile.getWebContext();

            if (res == 1 && webContent != null
                    && webContent.trim().length() > 0) {
                Json json = new Json();
                String[] array = json.getJSON(webContent, jsonKey);

                if (array[0].equals("0")) {
                    if (array[1].trim().length() > 0) {
                        MyLog.e(TAG, array[1]);
                        myControlUART(1, array[1].trim());
                    } else {
                        MyLog.e(TAG, "array[0].equals(0) error");
                        myControlUART(1, "array[0] = " + array[0]);
                    }
                } else {

                    m_UserId = Long.parseLong(array[2].trim());
                    m_UserPwd = array[3];
                    m_UserPwd = MD5.md5string(m_UserPwd);
                    Log.d("", "--->>m_UserId:" + m_UserId);
                }
            }
        }
    }

    /**
     * Logs in with a user-supplied id and password. On success it takes the user id from the
     * fourth JSON field and keeps the password exactly as passed. A later m_LogInPrepear accepts
     * that password only if it is 32 characters long. It then saves the credentials, marks the
     * state ED and sends the login broadcast.
     */
    class LoginThread extends Thread {
        private String user;
        private String password;

        public LoginThread(String user, String password) {
            this.user = user;
            this.password = password;
        }

        @Override
        public void run() {
            String url = m_UrlControl.getM_LoginUrl();
            String[] tmpkey = {"uid", "pwd", "uuid", "dev", "t"};
            String[] tmpvalue = {user, password, getChannelUuid(), m_DeviceName, String.valueOf(System.currentTimeMillis())};
            String[] key = {"webContent"};
            String[] value = {AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), "")};

            String[] jsonKey = {"status", "errorCode", "token", "userid"};

            HttpPostRequest postMobile = new HttpPostRequest();
            int res = postMobile.requestHttp(url, key, value);
            String webContent = postMobile.getWebContext();

            if (res == 1 && webContent != null
                    && webContent.trim().length() > 0) {
                Json json = new Json();
                String[] array = json.getJSON(webContent, jsonKey);

                // The state is reset to IDLE on server and HTTP failures. Either way, the caller
                // of login learns the result only through myControlUART, the state and the
                // broadcast.
                if (array[0].equals("0")) { // 失败
                    if (array[1].trim().length() > 0) {
                        MyLog.e(TAG, array[1]);
                        myControlUART(1, array[1].trim());
                    } else {
                        MyLog.e(TAG,
                                "array[0].equals(0) error");
                        myControlUART(1, "array[0] = "
                                + array[0]);
                    }
                    m_LoginStatus = USER_LOGIN_STATUS_LOGIN_IDLE;
                } else { // 成功
                    m_UserId = Long.parseLong(array[3]);
                    m_UserPwd = password;
                    m_SetToken(array[2]);
                    m_WritedUid();
                    myControlUART(10, 0);
                    m_LoginStatus = USER_LOGIN_STATUS_LOGIN_ED;
                    Log.d("", "--->>login success");
                    Intent intent = new Intent();
                    intent.setAction("com.belnolia.HappyKTVM.login");
                    context.sendBroadcast(intent);
                }
            } else {
                MyLog.e(TAG, "login error res = " + res);
                m_LoginStatus = USER_LOGIN_STATUS_LOGIN_IDLE;
            }
        }
    }

    /**
     * Holds a single listener; a new call replaces the previous one, and null disables the
     * callback in Logout.
     */
    public void setOnLogoutListener(logoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    private logoutListener logoutListener;
}
