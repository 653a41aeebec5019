/*
 * Supplies temporary OSS credentials to the SDK by fetching them from the app's STS endpoint each
 * time the SDK asks for a token. The request sends the user's saved token in an X-Access-Token
 * header. The response body, optionally passed through a decoder, is parsed as JSON whose
 * result.credentials holds accessKeyId, accessKeySecret, securityToken and expiration.
 */
package com.velsalor.newxunchabao_xun.aliyun;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class OSSAuthCredentialsProvider extends OSSFederationCredentialProvider {

  private String mAuthServerUrl;
  private Context context;
  private com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider.AuthDecoder mDecoder;

  public OSSAuthCredentialsProvider(String authServerUrl,Context context) {
    this.mAuthServerUrl = authServerUrl;
    this.context = context;
  }

  /**
   * Optional; when set, decode runs on the raw body before parsing, so it must return JSON text.
   */
  public void setDecoder(com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider.AuthDecoder decoder) {
    this.mDecoder = decoder;
  }

  @Override
  public OSSFederationToken getFederationToken() throws ClientException {
    OSSFederationToken token = null;

    HttpURLConnection conn = null;
    InputStream input = null;
    try {
      URL stsUrl = new URL(mAuthServerUrl);
      conn = (HttpURLConnection) stsUrl.openConnection();
      conn.setRequestProperty("X-Access-Token", SharePreferenceUtils.getInstance(context).getToken());
      conn.setConnectTimeout(10 * 1000);

      input = conn.getInputStream();

      String jsonText = IOUtils.readStreamAsString(input, "utf-8");
      if (mDecoder != null) {
        jsonText = mDecoder.decode(jsonText);
      }

      // A missing result or credentials object gives null and then a NullPointerException, which
      // the catch below turns into a ClientException; a missing string field becomes an empty
      // string.
      JSONObject jsonObjs = new JSONObject(jsonText);
      JSONObject json = jsonObjs.optJSONObject("result");
      JSONObject jsonCredentials = json.optJSONObject("credentials");

      String ak = jsonCredentials.optString("accessKeyId");
      String sk = jsonCredentials.optString("accessKeySecret");
      String token1 = jsonCredentials.optString("securityToken");
      String expiration = jsonCredentials.optString("expiration");

      token = new OSSFederationToken(ak, sk, token1, expiration);
    } catch (Exception e) {
      // Any failure, including an HTTP error status thrown by getInputStream or malformed JSON,
      // reaches the SDK as a ClientException.
      throw new ClientException(e);
    } finally {
      // Runs on both success and failure, so the stream and connection are released either way.
      if (input != null) {
        try {
          input.close();
        } catch (IOException ignored) {
        }
      }
      if (conn != null) {
        conn.disconnect();
      }
    }
    return token;
  }

  public interface AuthDecoder {

    String decode(String decryptStr);
  }
}
