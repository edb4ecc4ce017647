/*
 * Counts clicks per type per day in a JSON file named after today's date with the ".kc" extension
 * in the app's files directory, and gives the superclass the earlier days' files and their
 * encrypted text to upload. instance() creates one shared object from the first context passed in.
 * addClickStatistics reads, changes and rewrites today's file on each call. getStatisticsFiles
 * leaves today's file out, so only days that can no longer change are offered for upload.
 */
package com.belbero.theme.statistic;

import android.content.Context;

import com.belbero.theme.ukkeyboard.R;
import com.belbero.theme.utils.AESUtils;
import com.belbero.theme.utils.MyConstants;

import java.io.File;
import java.io.FilenameFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyboardClickStatistics extends AbstractStatistics {

	/**
	 * KeyboardSetting statistics
	 * */
	public static final int KeyboardEmoji = 1;
	/**
	 * Type codes 1 to 34 are stored as the "type" of each pvs entry; addClickStatistics merges
	 * entries with equal type, so the codes must stay distinct.
	 */
	public static final int KeyboardManga = 2;
	public static final int KeyboardWordEmoji = 3;
	public static final int KeyboardLocalTheme = 4;
	public static final int KeyboardDiyTheme = 5;
	public static final int KeyboardNetTheme = 6;
	public static final int KeyboardNetMoreTheme = 7;
	public static final int KeyboardSound = 8;
	public static final int KeyboardMoreSound = 9;
	public static final int KeyboardSetting = 10;
	public static final int KeyboardSettingEmoji = 11;
	public static final int KeyboardSettingAdjust = 12;
	public static final int KeyboardSettingLanList = 13;
	public static final int KeyboardSettingPro = 14;
	public static final int KeyboardSettingText = 15;
	public static final int KeyboardSettingMore = 16;
	/**
	 * Setting statistics
	 * */
	public static final int setting = 17;
	public static final int settingLan = 18;
	public static final int settingLocalTheme = 19;
	public static final int settingDiyTheme = 20;
	public static final int settingNetTheme = 21;
	public static final int settingNetThemeBanner = 22;
	public static final int settingSound = 23;
	public static final int settingFunction = 24;
	public static final int settingKeyboardSetting = 25;
	public static final int settingAddrList = 26;
	/**
	 * SettingMore statistics
	 * */
	public static final int settingRefresh = 27;
	public static final int settingComment = 28;
	public static final int settingFacebook = 29;
	public static final int settingBack = 30;
	/**
	 * ThemeApk statistics
	 * */
	public static final int themeIcon = 31;
	public static final int themeUsed = 32;
	public static final int themeBack = 33;
	public static final int reviewTheme = 34;
	/**
	 * Statistics final static String
	 * */
	public static final String THEME_ID = "themeId";
	/**
	 * A day file has the form {themeId, terminalId, statDate, pvs: [{type, pv}, ...]}.
	 */
	public static final String TERMINALID = "terminalId";
	public static final String STAT_DATE = "statDate";
	public static final String PVS = "pvs";
	public static final String TYPE = "type";
	public static final String PV = "pv";
	public static final String STATISTICS_OBJECT = "STATISTICS_OBJECT";

	/**
	 * Later calls return the first instance and ignore their context argument; only setContext
	 * replaces this class's context field.
	 */
	public static KeyboardClickStatistics instance(Context context) {
		if (keyboardClickStatistics == null) {
			keyboardClickStatistics = new KeyboardClickStatistics(context,
					MyConstants.THEME_URL);
		}
		return keyboardClickStatistics;
	}

	private static KeyboardClickStatistics keyboardClickStatistics = null;

	private KeyboardClickStatistics(Context context, String src) {
		super(context, src);
		// mContext from the superclass supplies the files directory, while this field supplies the
		// device id and the theme_id string.
		this.context = context;
	}

	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	protected String getData() {
		return null;
	}

	@Override
	protected String getStatisticsContent(File file) {
		// Returns the encrypted file text, or null if reading or encrypting throws.
		String content = null;
		try {
			content = AESUtils.encrypt(FileOperator.readFileToString(file),
					"YOUR_AES_KEY_16B");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * Example: if today's pvs is [{type:31,pv:2}], adding 31 makes pv 3, and adding 32 appends
	 * {type:32,pv:1}.
	 */
	public void addClickStatistics(int type) {
		File filesDir = mContext.getFilesDir();
		File file = new File(filesDir, DateUtils.getDate() + ".kc");
		if (file.exists()) {
			try {
				String oldContent = FileOperator.readFileToString(file);
				JSONObject jsonObject = new JSONObject(oldContent);
				JSONArray jsonArray = jsonObject.getJSONArray(PVS);
				if (jsonArray != null) {
					int i = 0;
					for (; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						int mtype = object.getInt(TYPE);
						if (mtype == type) {
							object.put(PV, object.getInt(PV) + 1);
							break;
						}
					}
					// i reaches the array length only when the loop ended without a matching type.
					if (i == jsonArray.length()) {
						JSONObject mParams = new JSONObject();
						try {
							mParams.put(TYPE, type);
							mParams.put(PV, 1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						jsonArray.put(mParams);
					}
				}
				// The file is written back on a match too, because the matching entry was changed
				// in place inside jsonArray.
				FileOperator.writeStringToFile(jsonObject.toString(),
						file.getAbsolutePath());
			} catch (JSONException e) {
				// A JSONException thrown before the write leaves the file unchanged.
				e.printStackTrace();
			}
		} else {
			// The first click of a day creates the file with the header fields and one entry.
			String tid = DeviceUtils.getUniqueIdentification(context);
			JSONObject params = new JSONObject();
			JSONObject mParams = new JSONObject();
			JSONArray jsonArr = new JSONArray();
			try {
				params.putOpt(THEME_ID, context.getString(R.string.theme_id));
				params.putOpt(TERMINALID, tid);
				params.putOpt(STAT_DATE, DateUtils.getDate());
				mParams.put(TYPE, type);
				mParams.put(PV, 1);
				jsonArr.put(mParams);
				params.put(PVS, jsonArr);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			FileOperator.writeStringToFile(params.toString(),
					file.getAbsolutePath());
		}
	}

	@Override
	protected String[] getStatisticsFiles(Context context) {
		File filesDir = context.getFilesDir();
		// A file is offered only if it ends in ".kc" and is not today's file.
		FilenameFilter filter = new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				// 动作本地文件只保留当前日期的，剩余的全部发送
				return !filename.equals(
						DateUtils.getDate() + ".kc")
						&& filename.endsWith(".kc");
			}
		};
		// File.list returns just file names, and null if the directory cannot be read.
		return filesDir.list(filter);
	}

	@Override
	protected String getStatisticsExtension() {
		return null;
	}

}
