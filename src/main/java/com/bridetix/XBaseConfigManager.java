/*
 * Loads a JSON device configuration file once and works out whether the current device model is on
 * a GPU blacklist, and whether it is on a second list of devices that ignore that blacklist.
 * initialize reads Build.MODEL, reads and parses the file at the given path, fills the two device
 * lists from the "items" array under each list key, then checks the model against each list. The
 * two answers are cached in fields that the two getters return, and both read false until a parse
 * has succeeded. A failed read or parse leaves the manager uninitialized, so a later initialize
 * call tries again.
 */
package com.bridetix;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XBaseConfigManager {

    /**
     * Key of the array inside each list object; the expected layout is {"<list key>": {"items":
     * ["model", ...]}}.
     */
    private static final String JSON_KEY_ARRAY = "items";

    /**
     * Top-level keys of the two list objects, matched exactly as spelled, so a config file must
     * use these exact strings.
     */
    private static final String JSON_KEY_GPU_BLACKLIST_DEVICES = "gpu_backlist_devices";
    private static final String JSON_KEY_IGNORE_GPU_BLACKLIST_DEVICES = "ignore_gpu_blacklist_devices";

    /**
     * Created on the first instance() call, with no synchronization around the null check.
     */
    private static XBaseConfigManager sXBaseConfigManager = null;
    private Context mContext = null;

    // 是否完成初始化的标识，只有成功解析配置文件后才置为true
    private boolean mInitialized = false;
    /**
     * Answers cached by initialize; the getters return them without checking mInitialized, so
     * before a successful parse they read false.
     */
    private boolean mHitGPUBlackList = false;
    private boolean mNeedIgnoreGPUBlacklist = false;

    private String mDeviceModel;
    /**
     * Only ever appended to, never cleared; initialize fills them only on the run that also sets
     * mInitialized, so they are filled at most once.
     */
    private ArrayList<String> mGPUBlacklistDeviceList = new ArrayList<String>();
    private ArrayList<String> mIgnoreGPUBlacklistDeviceList = new ArrayList<String>();

    private String mCloudConfigFilePath;

    public static XBaseConfigManager instance() {
        // The first call creates the instance, and every later call returns that same object.
        if (sXBaseConfigManager == null) {
            sXBaseConfigManager = new XBaseConfigManager();
        }
        return sXBaseConfigManager;
    }

    /**
     * 初始化配置管理
     */
    public void initialize(Context context, String cloudConfigFilePath) {
        // Work repeats on every call until one parse succeeds; after that, later calls are
        // ignored, including calls with another path or context.
        if (!this.mInitialized) {
            this.mContext = context;
            this.mCloudConfigFilePath = cloudConfigFilePath;

            // 获取设备相关的硬件信息
            this.fetchHardwareInfo();

            // 解析配置JSON文件
            JSONObject jsonCloudConfig = parseCloudConfigFile(this.mCloudConfigFilePath);
            // A null result (null path, unreadable file or invalid JSON) skips everything below,
            // so both flags and mInitialized stay false.
            if (jsonCloudConfig != null) {
                // 初始化各个配置列表
                this.initGPUBlacklistDeviceList(jsonCloudConfig);
                this.initIgnoreGPUBlacklistDeviceList(jsonCloudConfig);

                // 确定能否应用功能
                this.mHitGPUBlackList = mGPUBlacklistDeviceList.contains(mDeviceModel);
                // contains uses String.equals, so matching is exact and case-sensitive: with a
                // model of "Pixel 5", a list entry "pixel 5" is not a hit.
                this.mNeedIgnoreGPUBlacklist = mIgnoreGPUBlacklistDeviceList.contains(mDeviceModel);

                LogUtils.i("xbase", "mHitGPUBlackList:" + mHitGPUBlackList + "; mNeedIgnoreGPUBlacklist:"
                        + mNeedIgnoreGPUBlacklist + "; Device Model:" + mDeviceModel);

                this.mInitialized = true;
            }
        }
    }

    /**
     * 是否在GPU黑名单中
     */
    public boolean isHitGPUBlacklist() {
        return this.mHitGPUBlackList;

    }

    /**
     * 是否忽略GPU黑名单
     */
    public boolean isIgnoreGPUBlacklist() {
        return this.mNeedIgnoreGPUBlacklist;
    }

    /**
     * 读取并解析配置JSON文件
     * @return 解析后的配置JSONObject对象
     */
    private JSONObject parseCloudConfigFile(String cloudConfigFilePath) {
        JSONObject jsonCloudConfig = null;
        // Reads the path stored in mCloudConfigFilePath rather than the argument; initialize
        // passes that same field, so the two agree.
        if (this.mCloudConfigFilePath != null) {
            String jsonContent = this.readFileContent(this.mCloudConfigFilePath);
            // readFileContent returns an empty string, not null, for a directory or a missing
            // file; new JSONObject then throws on the empty input, and the method returns null.
            if (jsonContent != null) {
                try {
                    // 转化为JSONObject,方便读取数据
                    jsonCloudConfig = new JSONObject(jsonContent);
                } catch (JSONException e) {
                    LogUtils.e("xbase", e.getStackTrace().toString());
                }
            }
        }
        return jsonCloudConfig;
    }

    /**
     * 初始化GPU机型黑名单列表
     * @param jsonCloudConfig 配置JSONObject对象
     */
    private void initGPUBlacklistDeviceList(JSONObject jsonCloudConfig) {
        if (jsonCloudConfig != null) {
            // get throws JSONException when the list key is absent, and getJSONArray throws when
            // "items" is missing or not an array; both land in the catch below and leave the list
            // empty.
            try {
                // 读取JSON数据
                JSONObject jsonGPUBlacklist = (JSONObject) jsonCloudConfig.get(JSON_KEY_GPU_BLACKLIST_DEVICES);
                if (jsonGPUBlacklist != null) {
                    JSONArray jsonGPUBlacklistDevices = jsonGPUBlacklist.getJSONArray(JSON_KEY_ARRAY);
                    if (jsonGPUBlacklistDevices == null || jsonGPUBlacklistDevices.length() == 0) {
                        LogUtils.i("xbase", "XBaseConfig: gpu blacklist devices is empty");
                    }
                    // getString turns non-string entries into text, so a number in the array is
                    // stored as its decimal string.
                    for (int i = 0; i < jsonGPUBlacklistDevices.length(); i++) {
                        // 将列表中的设备名称加入GPU_BLACKLIST数组中方便后期判断
                        mGPUBlacklistDeviceList.add(jsonGPUBlacklistDevices.getString(i));
                    }
                    LogUtils.i("xbase", "GPU_BLACKLIST:" + mGPUBlacklistDeviceList.toString());
                }
            } catch (JSONException e) {
                Log.i("xbase", e.getStackTrace().toString());
            }
        }
    }

    /**
     * 初始化GPU启用的设备列表, 这部分设备不参考黑名单配置
     * @param jsonCloudConfig 配置JSONObject对象
     */
    private void initIgnoreGPUBlacklistDeviceList(JSONObject jsonCloudConfig) {
        if (jsonCloudConfig != null) {
            try {
                // 读取JSON数据
                JSONObject jsonIgnoreGPUBlacklist = (JSONObject) jsonCloudConfig.get(JSON_KEY_IGNORE_GPU_BLACKLIST_DEVICES);
                if (jsonIgnoreGPUBlacklist != null) {
                    // Same layout and failure handling as the blacklist parser, but under the
                    // ignore-list key.
                    JSONArray jsonIgnoreGPUBlacklistDevices = jsonIgnoreGPUBlacklist.getJSONArray(JSON_KEY_ARRAY);
                    if (jsonIgnoreGPUBlacklistDevices == null || jsonIgnoreGPUBlacklistDevices.length() == 0) {
                        LogUtils.i("xbase", "XBaseConfig: ignore gpu blacklist devices is empty");
                    }
                    for (int i = 0; i < jsonIgnoreGPUBlacklistDevices.length(); i++) {
                        //将列表中的设备名称加入IGNORE_GPU_BLACKLIST数组中方便后期判断
                        mIgnoreGPUBlacklistDeviceList.add(jsonIgnoreGPUBlacklistDevices.getString(i));
                    }
                    LogUtils.i("xbase", "IGNORE_GPU_BLACKLIST:" + mIgnoreGPUBlacklistDeviceList.toString());
                }
            } catch (JSONException e) {
                Log.i("xbase", e.getStackTrace().toString());
            }
        }
    }

    /**
     * 获取设备相关的硬件信息
     */
    private void fetchHardwareInfo() {
        // 通过硬件型号获取到当前机型
        mDeviceModel = Build.MODEL;
        LogUtils.i("xbase", "DeviceModel:" + mDeviceModel);
    }

    /**
     * 获取指定路径的文件数据信息
     */
    private String readFileContent(String filePath) {
        // Starts empty, so each failure path returns "" rather than null.
        String fileContent = "";
        try {
            File file = new File(filePath);
            // Only a directory is rejected here; a missing file is reported instead by the
            // FileNotFoundException from the FileInputStream constructor.
            if (file.isDirectory()) {
                LogUtils.d("xbase", "The File:" + filePath + "doesn't not exist.");
            } else {
                InputStream instream = new FileInputStream(file);
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line = "";
                while ((line = buffreader.readLine()) != null) {
                    // Each line is rejoined with "\n", so CRLF endings become LF and a newline
                    // follows the last line.
                    fileContent += line + "\n";
                }
                instream.close();
                return fileContent;
            }
        } catch (FileNotFoundException e) {
            LogUtils.d("xbase", "The File doesn't not exist.");
        } catch (IOException e) {
            LogUtils.d("xbase", e.getMessage());
        }
        return fileContent;
    }

    /**
     * 获取assets中指定文件的数据信息
     */
    private String readFileFromAssets(String filePath) {
        // Returns null only for a null path; with no Context it returns "", and on a read error it
        // returns whatever lines were read before the failure.
        String fileContent = null;
        if (filePath == null) {
            return null;
        }
        fileContent = "";

        if (mContext != null) {
            try {
                InputStreamReader inputReader = new InputStreamReader(mContext.getAssets().open(filePath));
                BufferedReader buffReader = new BufferedReader(inputReader);
                String line = "";
                while ((line = buffReader.readLine()) != null) {
                    fileContent += line + "\n";
                }
                buffReader.close();
                return fileContent;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fileContent;
    }

}
