// Stand-in for Aliyun OSS: the app's bucket at path-style URLs http://host:port/<bucket>/<key>, written with STS credentials, read publicly.
package standin;

import com.alibaba.fastjson.JSONObject;
import com.velsalor.newxunchabao_xun.aliyun.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class OssApi {

    static final String BUCKET = Config.BUCKET_NAME;
    private static final long STS_LIFETIME_MS = 60 * 60 * 1000L;
    private static final long[] CRC_TABLE = new long[256];
    private static final SecureRandom RANDOM = new SecureRandom();

    static {
        for (int i = 0; i < 256; i++) {
            long c = i;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? (c >>> 1) ^ 0xC96C5795D7870F42L : c >>> 1;
            }
            CRC_TABLE[i] = c;
        }
    }

    private static class Obj {
        byte[] data;
        String etag;
        String contentType;
        Date lastModified;
    }

    private static class Upload {
        String key;
        String contentType;
        final TreeMap<Integer, Obj> parts = new TreeMap<>();
    }

    private final Map<String, Obj> objects = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    /** securityToken -> expiry (ms) of the STS credentials issued with it. */
    private final Map<String, Long> securityTokens = new HashMap<>();

    boolean owns(String path) {
        return path.startsWith("/" + BUCKET + "/");
    }

    synchronized byte[] object(String key) {
        Obj o = objects.get(key);
        return o == null ? null : o.data.clone();
    }

    /** Puts an object from the seed (no request, no credentials). */
    synchronized void seed(String key, byte[] data, String contentType) {
        store(key, data, contentType, md5Etag(data));
    }

    /** STS credentials in the shape GET_TEMP_VISIT returns them under result.credentials. */
    synchronized JSONObject issueCredentials() {
        String securityToken = "CAIS" + randomHex(48);
        long expiry = System.currentTimeMillis() + STS_LIFETIME_MS;
        securityTokens.put(securityToken, expiry);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject c = new JSONObject(true);
        c.put("accessKeyId", "STS." + randomHex(12));
        c.put("accessKeySecret", randomHex(20));
        c.put("securityToken", securityToken);
        c.put("expiration", iso.format(new Date(expiry)));
        return c;
    }

    void handle(Req r) throws IOException {
        String key = decodeKey(r.path.substring(BUCKET.length() + 2));
        boolean read = "GET".equals(r.method) || "HEAD".equals(r.method);
        // When an Authorization header is present, only x-oss-security-token is checked against
        // the issued tokens and the signature itself is never verified, unlike OSS, which rejects
        // a request whose signature does not match.
        if (r.header("Authorization") == null) {
            if (!read) {
                error(r, 403, "AccessDenied", "You have no right to access this object because of bucket acl.");
                return;
            }
        } else {
            String problem = checkToken(r.header("x-oss-security-token"));
            if (problem != null) {
                error(r, 403, problem, "SecurityTokenExpired".equals(problem)
                        ? "The security token you provided has expired." : "The security token you provided is invalid.");
                return;
            }
        }
        // A GET on the bucket root ("/bucket/") ends here with InvalidObjectName, whereas on OSS
        // that path lists the bucket's objects.
        if (key.isEmpty()) {
            error(r, 400, "InvalidObjectName", "The specified object is not valid.");
            return;
        }
        switch (r.method) {
            case "PUT":
                if (r.query.containsKey("uploadId")) {
                    uploadPart(r);
                } else {
                    putObject(r, key);
                }
                break;
            case "POST":
                if (r.query.containsKey("uploads")) {
                    initiate(r, key);
                } else if (r.query.containsKey("uploadId")) {
                    complete(r, key);
                } else {
                    error(r, 400, "InvalidArgument", "Unsupported POST request.");
                }
                break;
            case "GET":
            case "HEAD":
                // Range headers are ignored and the whole object always comes back with 200, while
                // OSS answers a ranged GET with 206 and only the requested bytes.
                getObject(r, key);
                break;
            // Every DELETE is taken as aborting a multipart upload. On OSS a DELETE without
            // uploadId deletes the object; here it answers NoSuchUpload and the object stays.
            case "DELETE":
                abort(r);
                break;
            default:
                error(r, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        }
    }

    private synchronized String checkToken(String securityToken) {
        Long expiry = securityToken == null ? null : securityTokens.get(securityToken);
        if (expiry == null) {
            return "InvalidSecurityToken";
        }
        return expiry < System.currentTimeMillis() ? "SecurityTokenExpired" : null;
    }

    private void putObject(Req r, String key) throws IOException {
        byte[] data = r.body();
        Obj o;
        synchronized (this) {
            o = store(key, data, r.header("Content-Type"), md5Etag(data));
        }
        r.rawHeader("ETag", quoted(o.etag));
        r.rawHeader("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(data)));
        send(r, 200, null, new byte[0]);
    }

    private void initiate(Req r, String key) throws IOException {
        String uploadId;
        synchronized (this) {
            uploadId = randomHex(16).toUpperCase(Locale.ROOT);
            Upload u = new Upload();
            u.key = key;
            u.contentType = r.header("Content-Type");
            uploads.put(uploadId, u);
        }
        sendXml(r, 200, "<InitiateMultipartUploadResult>\n"
                + "  <Bucket>" + BUCKET + "</Bucket>\n"
                + "  <Key>" + xml(key) + "</Key>\n"
                + "  <UploadId>" + uploadId + "</UploadId>\n"
                + "</InitiateMultipartUploadResult>\n");
    }

    private void uploadPart(Req r) throws IOException {
        byte[] data = r.body();
        int partNumber;
        try {
            // Any integer is accepted as a part number here, including 0 or negative values, while
            // OSS rejects numbers outside 1 to 10000 with this error.
            partNumber = Integer.parseInt(r.query.get("partNumber"));
        } catch (NumberFormatException e) {
            error(r, 400, "InvalidArgument", "Part number must be an integer between 1 and 10000, inclusive.");
            return;
        }
        Obj part = new Obj();
        part.data = data;
        part.etag = md5Etag(data);
        synchronized (this) {
            Upload u = uploads.get(r.query.get("uploadId"));
            if (u == null) {
                error(r, 404, "NoSuchUpload", "The specified upload does not exist.");
                return;
            }
            u.parts.put(partNumber, part);
        }
        r.rawHeader("ETag", quoted(part.etag));
        r.rawHeader("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(data)));
        send(r, 200, null, new byte[0]);
    }

    private void complete(Req r, String key) throws IOException {
        String body = r.bodyText();
        String uploadId = r.query.get("uploadId");
        Obj o;
        synchronized (this) {
            Upload u = uploads.get(uploadId);
            if (u == null || !u.key.equals(key)) {
                error(r, 404, "NoSuchUpload", "The specified upload does not exist.");
                return;
            }
            Matcher m = Pattern.compile("<Part>\\s*<PartNumber>(\\d+)</PartNumber>\\s*<ETag>([^<]*)</ETag>\\s*</Part>").matcher(body);
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            ByteArrayOutputStream md5s = new ByteArrayOutputStream();
            int count = 0;
            int last = 0;
            while (m.find()) {
                int n = Integer.parseInt(m.group(1));
                Obj part = u.parts.get(n);
                if (part == null || !part.etag.equals(unquote(m.group(2)))) {
                    error(r, 400, "InvalidPart", "One or more of the specified parts could not be found or the specified entity tag might not have matched the part's entity tag.");
                    return;
                }
                if (n <= last) {
                    error(r, 400, "InvalidPartOrder", "The list of parts was not in ascending order.");
                    return;
                }
                last = n;
                all.write(part.data);
                md5s.write(md5(part.data));
                count++;
            }
            if (count == 0) {
                error(r, 400, "MalformedXML", "The XML you provided was not well-formed or did not validate against our published schema.");
                return;
            }
            o = store(key, all.toByteArray(), u.contentType, hex(md5(md5s.toByteArray())) + "-" + count);
            uploads.remove(uploadId);
        }
        r.rawHeader("ETag", quoted(o.etag));
        r.rawHeader("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(o.data)));
        sendXml(r, 200, "<CompleteMultipartUploadResult>\n"
                + "  <Location>http://" + r.header("Host") + "/" + BUCKET + "/" + xml(key) + "</Location>\n"
                + "  <Bucket>" + BUCKET + "</Bucket>\n"
                + "  <Key>" + xml(key) + "</Key>\n"
                + "  <ETag>" + quoted(o.etag) + "</ETag>\n"
                + "</CompleteMultipartUploadResult>\n");
    }

    private void abort(Req r) throws IOException {
        boolean removed;
        synchronized (this) {
            removed = uploads.remove(r.query.get("uploadId")) != null;
        }
        if (!removed) {
            error(r, 404, "NoSuchUpload", "The specified upload does not exist.");
            return;
        }
        send(r, 204, null, new byte[0]);
    }

    private void getObject(Req r, String key) throws IOException {
        Obj o;
        synchronized (this) {
            o = objects.get(key);
        }
        if (o == null) {
            error(r, 404, "NoSuchKey", "The specified key does not exist.");
            return;
        }
        r.rawHeader("ETag", quoted(o.etag));
        r.rawHeader("Last-Modified", rfc1123(o.lastModified));
        r.rawHeader("x-oss-object-type", o.etag.contains("-") ? "Multipart" : "Normal");
        r.rawHeader("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(o.data)));
        send(r, 200, o.contentType == null ? "application/octet-stream" : o.contentType, o.data);
    }

    private Obj store(String key, byte[] data, String contentType, String etag) {
        Obj o = new Obj();
        o.data = data;
        o.etag = etag;
        o.contentType = contentType;
        o.lastModified = new Date();
        objects.put(key, o);
        return o;
    }

    private void send(Req r, int status, String contentType, byte[] body) throws IOException {
        r.rawHeader("x-oss-request-id", randomHex(12).toUpperCase(Locale.ROOT));
        r.rawHeader("Server", "AliyunOSS");
        r.send(status, contentType, body);
    }

    private void sendXml(Req r, int status, String xml) throws IOException {
        send(r, status, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8));
    }

    private void error(Req r, int status, String code, String message) throws IOException {
        sendXml(r, status, "<Error>\n"
                + "  <Code>" + code + "</Code>\n"
                + "  <Message>" + xml(message) + "</Message>\n"
                + "  <RequestId>" + randomHex(12).toUpperCase(Locale.ROOT) + "</RequestId>\n"
                + "  <HostId>" + xml(String.valueOf(r.header("Host"))) + "</HostId>\n"
                + "</Error>\n");
    }

    /** CRC-64/ECMA-182 (reflected, as OSS reports it in x-oss-hash-crc64ecma). */
    static long crc64(byte[] data) {
        long crc = -1L;
        for (byte b : data) {
            crc = CRC_TABLE[(int) ((crc ^ b) & 0xff)] ^ (crc >>> 8);
        }
        return ~crc;
    }

    private static String decodeKey(String raw) {
        return Req.decode(raw.replace("+", "%2B"));
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5Etag(byte[] data) {
        return hex(md5(data));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b).toLowerCase(Locale.ROOT);
    }

    private static String quoted(String etag) {
        return "\"" + etag + "\"";
    }

    private static String unquote(String etag) {
        String s = etag.trim().replace("&quot;", "\"");
        return s.startsWith("\"") && s.endsWith("\"") && s.length() > 1 ? s.substring(1, s.length() - 1) : s;
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String rfc1123(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(d);
    }
}
