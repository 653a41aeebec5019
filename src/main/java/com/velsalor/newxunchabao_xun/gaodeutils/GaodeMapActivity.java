/*
 * Lets the user pick a point on an AMap map, starting from the latitude, longitude and address
 * last stored in shared preferences. Each map click moves the single marker and resolves the
 * point's address on a background thread through the platform Geocoder, falling back to the
 * coordinates; only the latest click's result is shown. Submit writes the point and address back
 * to the same preferences and returns the address as the "address" extra. The MapView receives the
 * activity's lifecycle calls.
 */
package com.velsalor.newxunchabao_xun.gaodeutils;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.utils.ActivityUtil;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;
import com.velsalor.newxunchabao_xun.utils.StatusBarUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 地图选点：点地图放一个标记，下方显示该点地址(取不到地址时显示坐标)，
 * 确定后把地址以 extra "address" 返回，并作为当前签到位置存入临时定位信息。
 */
public class GaodeMapActivity extends AppCompatActivity {
    @BindView(R.id.mapview)
    MapView mapview;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    private AMap aMap;
    private Marker marker;
    private LatLng selectLatLng;
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gaode_map);
        ButterKnife.bind(this);
        ActivityUtil.getInstance().addActivity(this);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);
        // The MapView is handed the saved bundle before getMap, so it can restore its own state.
        mapview.onCreate(savedInstanceState);
        aMap = mapview.getMap();
        aMap.setOnMapClickListener(this::selectPoint);
        initLocation();
    }

    /**
     * 以最近一次定位为初始点
     */
    private void initLocation() {
        SharePreferenceUtils sp = SharePreferenceUtils.getInstance(getApplicationContext());
        // A stored value that does not parse, such as an empty string, leaves no marker and
        // selectLatLng null, so submit is refused until the user clicks the map.
        try {
            double latitude = Double.parseDouble(sp.gettemplatitude());
            double longitude = Double.parseDouble(sp.gettemplongitude());
            selectLatLng = new LatLng(latitude, longitude);
        } catch (NumberFormatException e) {
            return;
        }
        marker = aMap.addMarker(new MarkerOptions().position(selectLatLng));
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(selectLatLng, 16));
        address = sp.gettempGaodeAddres();
        // A missing saved address falls back to coordinates, so the initial point can be submitted
        // without a lookup.
        if (TextUtils.isEmpty(address)) {
            address = formatLatLng(selectLatLng);
        }
        tvAddress.setText(address);
    }

    private void selectPoint(LatLng latLng) {
        selectLatLng = latLng;
        if (marker == null) {
            marker = aMap.addMarker(new MarkerOptions().position(latLng));
        } else {
            marker.setPosition(latLng);
        }
        // Clearing the address makes submit refuse while the lookup runs, so the old address is
        // never sent with the new coordinates.
        address = null;
        tvAddress.setText("正在获取地址...");
        // Geocoder.getFromLocation blocks on I/O, so it runs off the UI thread and only the text
        // update goes back to it.
        new Thread(() -> {
            String result = getAddress(latLng);
            runOnUiThread(() -> {
                //只显示最后一次点选的地址
                if (latLng.equals(selectLatLng)) {
                    address = result;
                    tvAddress.setText(result);
                }
            });
        }).start();
    }

    /**
     * 逆地理编码，取不到时用坐标
     */
    private String getAddress(LatLng latLng) {
        if (Geocoder.isPresent()) {
            try {
                // At most one result is requested, with Chinese-locale address lines.
                List<Address> addresses = new Geocoder(getApplicationContext(), Locale.CHINA).getFromLocation(latLng.latitude, latLng.longitude, 1);
                if (addresses != null && !addresses.isEmpty() && !TextUtils.isEmpty(addresses.get(0).getAddressLine(0))) {
                    return addresses.get(0).getAddressLine(0);
                }
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return formatLatLng(latLng);
    }

    private String formatLatLng(LatLng latLng) {
        // Locale.US keeps a dot as decimal separator; for example, latitude 39.9087 and longitude
        // 116.3975 give "39.908700,116.397500".
        return String.format(Locale.US, "%.6f,%.6f", latLng.latitude, latLng.longitude);
    }

    @OnClick({R.id.back, R.id.submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                if (selectLatLng == null || TextUtils.isEmpty(address)) {
                    Toast.makeText(getApplicationContext(), "请在地图上点击选择位置", Toast.LENGTH_SHORT).show();
                    return;
                }
                SharePreferenceUtils sp = SharePreferenceUtils.getInstance(getApplicationContext());
                // Stored as strings so that initLocation can parse them back as the next starting
                // point.
                sp.settemplatitude(String.valueOf(selectLatLng.latitude));
                sp.settemplongitude(String.valueOf(selectLatLng.longitude));
                sp.settempGaodeAddres(address);
                Intent intent = new Intent();
                intent.putExtra("address", address);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapview.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapview.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapview.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        ActivityUtil.getInstance().removeActivity(this);
        super.onDestroy();
        mapview.onDestroy();
    }
}
