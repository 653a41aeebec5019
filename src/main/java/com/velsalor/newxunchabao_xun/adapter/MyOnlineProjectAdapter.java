/*
 * Lists Project records and, on tap, loads a project's configuration and opens the matching detail
 * activity. The type string picks the mode. Modes "0" and "2" show an abnormal-item count, and "1"
 * hides it. Modes "0" and "1" fetch the report configuration, or use the copy cached in
 * MyApp.acache when offline. Mode "2" fetches the verification configuration and has no offline
 * path. The analyze methods cache parts of the reply under keys built from the project id, parse
 * them with fastjson into BaseConfigOut and ReportConfigOut, and start the activity only when both
 * parse.
 */
package com.velsalor.newxunchabao_xun.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velsalor.newxunchabao_xun.Constant;
import com.velsalor.newxunchabao_xun.MyApp;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.activity.HeChaProjectInfoActivity;
import com.velsalor.newxunchabao_xun.activity.ReportedProjectInfoActivity;
import com.velsalor.newxunchabao_xun.activity.ZhengGaiProjectInfoActivity;
import com.velsalor.newxunchabao_xun.entity.BaseConfigOut;
import com.velsalor.newxunchabao_xun.entity.Project;
import com.velsalor.newxunchabao_xun.entity.ReportConfigOut;
import com.velsalor.newxunchabao_xun.entity.ReportInfo;
import com.velsalor.newxunchabao_xun.utils.NetUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

//项目列表适配器
public class MyOnlineProjectAdapter extends BaseAdapter{
	private final LayoutInflater inflater;
	private List<Project> list;
	private final Context context;
	/**
	 * The click handler reads this field at tap time, so a later setData or addAll changes what
	 * already-bound rows open.
	 */
	private String type;

	public MyOnlineProjectAdapter(List<Project> list, Context context, String types) {
		this.context = context;
		this.list = list;
		this.type = types;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Swaps in the caller's list and mode together, then redraws all rows.
	 */
	public void setData(List<Project> list, String type) {
		this.list = list;
		this.type = type;
		notifyDataSetChanged();
	}
	
	/**
	 * Adds into the currently held list, so it must accept additions.
	 */
	public void addAll(Collection items, String type) {
		list.addAll(items);
        this.type = type;
        notifyDataSetChanged();
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		final ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.item_listview_myproject, viewGroup, false);
			holder = new ViewHolder();
			holder.name = view.findViewById(R.id.textview2);
			holder.textview1 = view.findViewById(R.id.textview1);
			holder.jinru = view.findViewById(R.id.jinru);
			holder.image = view.findViewById(R.id.image);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final Project project = list.get(i);
		//项目列表共有三种模式
		switch (type){
			case "0":
			case "2":
				int abnormalNum = project.getAbnormalNum();
				// A positive count shows the badge, e.g. 3 gives "3项异常"; zero or less hides both
				// the text and the icon.
				if (abnormalNum > 0) {
					holder.textview1.setVisibility(View.VISIBLE);
					holder.image.setVisibility(View.VISIBLE);
					holder.textview1.setText(abnormalNum + "项异常");
				} else {
					holder.textview1.setVisibility(View.GONE);
					holder.image.setVisibility(View.GONE);
				}
				break;
			case "1":
				holder.textview1.setVisibility(View.GONE);
				holder.image.setVisibility(View.GONE);
				break;
		}

		//设置名字
		holder.name.setText(project.getName());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (type){
					case "0":
					case "1":
						// Online always refetches. Offline it reads the whole result object that
						// getReportInfo_shangbao cached under the bare project id.
						if (NetUtils.isNetworkConnected(context)) {
							getReportInfo_shangbao(project.getProjectID(), project.getSpId(), project.getName());
						} else {
							JSONObject configInfoObj = MyApp.acache.getAsJSONObject(project.getProjectID());
							if (configInfoObj != null) {
								analyzeData_shangbao(configInfoObj, project.getProjectID(), project.getSpId(), project.getName());
							} else {
								((Activity) context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(context, "暂无网络且无缓存 ", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
						break;
					case "2":
						getReportInfo_hecha(project.getProjectID(), project.getSpId(), project.getName());
						break;
				}
			}
		});
		return view;
	}

	//获取项目基础信息和上报配置信息   上报
	private void getReportInfo_shangbao(String projectId, String spId, String projectName) {
		// The project id is appended to the query string as is.
		NetUtils.getInstance().getDataAsynFromNet(context, Constant.BASE_URL + Constant.GET_REPORT_CONFIG + "?projectId=" + projectId, new NetUtils.MyNetCall() {
			@Override
			public void success(Call call, Response response) throws IOException {
				String mConfigInfoStr = Objects.requireNonNull(response.body()).string();
				Log.i("11111111111",mConfigInfoStr);

				try {
					JSONObject object = new JSONObject(mConfigInfoStr);
					if (object.optInt("code") == 200) {
						JSONObject resultObj = object.optJSONObject("result");
						//解析
						analyzeData_shangbao(Objects.requireNonNull(resultObj), projectId, spId, projectName);
						MyApp.acache.put(projectId, resultObj);
					}else{
						((Activity)context).runOnUiThread(()->{
							Toast.makeText(context, object.optString("message"), Toast.LENGTH_LONG).show();
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failed(Call call, IOException e) {

			}
		});
	}


	/**
	 * Used both for a fresh reply and for the offline cached copy, so the cached object must keep
	 * the same baseConfigOut and reportConfigOut fields.
	 */
	private void analyzeData_shangbao(JSONObject configInfo, String projectId, String spId, String projectName) {
		ReportInfo reportInfo = new ReportInfo();
		reportInfo.setBaseConfigOut(configInfo.optString("baseConfigOut"));
		reportInfo.setReportConfigOut(configInfo.optString("reportConfigOut"));
		// Caches the two sections as strings under the project id plus the section name. The
		// baseConfigOut key is shared with the verification flow, so whichever flow ran last wins.
		MyApp.acache.put(projectId + "reportConfigOut", configInfo.optString("reportConfigOut"));
		MyApp.acache.put(projectId + "baseConfigOut", configInfo.optString("baseConfigOut"));

		//项目基本信息 BaseConfigOut
		BaseConfigOut baseConfigOut = com.alibaba.fastjson.JSONObject.toJavaObject(com.alibaba.fastjson.JSONObject.parseObject(configInfo.optString("baseConfigOut")), BaseConfigOut.class);
		//上报配置信息 ReportConfigOut
		ReportConfigOut reportConfigOut = com.alibaba.fastjson.JSONObject.toJavaObject(com.alibaba.fastjson.JSONObject.parseObject(configInfo.optString("reportConfigOut")), ReportConfigOut.class);

		// Nothing opens unless both sections parsed to objects.
		if (reportConfigOut != null && baseConfigOut != null) {
			// Mode "0" passes both parsed configs as extras. Only mode "1" reaches the else branch
			// here, and it receives just the id and name.
			if ("0".equals(type)) {
				Intent intent = new Intent(context, ReportedProjectInfoActivity.class);
				intent.putExtra("projectId", projectId);
				intent.putExtra("spId", spId);
				intent.putExtra("projectName", projectName);
				intent.putExtra("reportConfigOut", reportConfigOut);
				intent.putExtra("baseConfigOut", baseConfigOut);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context, ZhengGaiProjectInfoActivity.class);
				intent.putExtra("projectId", projectId);
				intent.putExtra("projectName", projectName);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);

			}
		}
	}

	private void getReportInfo_hecha(String projectId, String spId, String projectName) {
		// Same request pattern as the report fetch, against the verification endpoint and without
		// an offline fallback.
		NetUtils.getInstance().getDataAsynFromNet(context, Constant.BASE_URL + Constant.GET_REPORT_CONFIG_HECHA + "?projectId=" + projectId, new NetUtils.MyNetCall() {
			@Override
			public void success(Call call, Response response) throws IOException {
				String mConfigInfoStr = Objects.requireNonNull(response.body()).string();
				Log.i("11111111111",mConfigInfoStr);

				try {
					JSONObject object = new JSONObject(mConfigInfoStr);
					if (object.optInt("code") == 200) {
						JSONObject resultObj = object.optJSONObject("result");
						//解析
						analyzeData_hecha(Objects.requireNonNull(resultObj), projectId, spId, projectName);
						// Stored under the project id plus "hecha", separate from the report cache
						// key, and only after analysis returns.
						MyApp.acache.put(projectId + "hecha", resultObj);
					} else {
						((Activity) context).runOnUiThread(() -> {
							Toast.makeText(context, object.optString("message"), Toast.LENGTH_LONG).show();
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void failed(Call call, IOException e) {

			}
		});
	}

	private void analyzeData_hecha(JSONObject configInfo, String projectId, String spId, String projectName) {
		ReportInfo reportInfo = new ReportInfo();
		reportInfo.setBaseConfigOut(configInfo.optString("baseConfigOut"));
		reportInfo.setReportConfigOut(configInfo.optString("reportConfigOut"));
		// The verification section is cached under its own key, while baseConfigOut overwrites the
		// key the report flow also uses.
		MyApp.acache.put(projectId + "verificationConfigOut", configInfo.optString("verificationConfigOut"));
		MyApp.acache.put(projectId + "baseConfigOut", configInfo.optString("baseConfigOut"));

		//项目基本信息
		BaseConfigOut baseConfigOut = com.alibaba.fastjson.JSONObject.toJavaObject(com.alibaba.fastjson.JSONObject.parseObject(configInfo.optString("baseConfigOut")), BaseConfigOut.class);
		//核查配置信息
		ReportConfigOut reportConfigOut = com.alibaba.fastjson.JSONObject.toJavaObject(com.alibaba.fastjson.JSONObject.parseObject(configInfo.optString("verificationConfigOut")), ReportConfigOut.class);

		// The verification section is parsed into the ReportConfigOut type and passed under the
		// "verificationConfigOut" extra.
		if (reportConfigOut != null && baseConfigOut != null) {
			Intent intent = new Intent(context, HeChaProjectInfoActivity.class);
			intent.putExtra("projectId", projectId);
			intent.putExtra("spId", spId);
			intent.putExtra("projectName", projectName);
			intent.putExtra("verificationConfigOut", reportConfigOut);
			intent.putExtra("baseConfigOut", baseConfigOut);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

	}


	/**
	 * Keeps the row's views on the tag so recycled rows skip the lookups.
	 */
	static class ViewHolder {
		TextView name, textview1;
		ImageView jinru, image;
	}
}
