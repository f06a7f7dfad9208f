/*
 * Uploads one or two local image files to the uploadUserPic.do API under AppConfig's base URL as a
 * multipart POST, then reports the resulting image URLs. uploadUserPicAsync wraps the paths in an
 * UploadTask. The task's background step calls the blocking uploadUserPic and parses the returned
 * JSON into ImageListEntity with GsonUtils. onPostExecute hands the entity to dispatchResult,
 * which reduces it to a result code and up to two URLs for UploadCallback.
 */
package com.cn21.android.news.net;

import android.os.AsyncTask;
import android.os.Build;

import com.cn21.android.news.manage.AppConfig;
import com.cn21.android.news.model.ImageListEntity;
import com.cn21.android.news.utils.GsonUtils;
import com.cn21.android.news.utils.Logger;
import com.cn21.android.news.utils.UserInfoUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageUploader {
    private static final String TAG = ImageUploader.class.getSimpleName();

    /**
     * Fixed pool shared by every upload, so at most three run at once and further tasks queue.
     */
    private static ExecutorService uploadExecutor = Executors.newFixedThreadPool(3);

    /**
     * Call from the main thread, as AsyncTask requires. callback must not be null, because
     * dispatchResult invokes it on every path.
     */
    public static void uploadUserPicAsync(String path1, String path2, boolean isSourceFrom, UploadCallback callback) {
        UploadTask uploadTask = new UploadTask(path1, path2, isSourceFrom, callback);
        // executeOnExecutor exists only from API 11, so older devices use execute() and
        // AsyncTask's own executor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            uploadTask.execute();
        } else {
            uploadTask.executeOnExecutor(uploadExecutor);
        }
    }

    /**
     * 调用API来接口，上传用户的图片，最多两张
     *
     * @param path1 1代表上传的第一张图片
     */
    public static String uploadUserPic(String path1, String path2, boolean isSourceFrom) {
        // Blocking, so call it off the main thread. Returns the raw response body, or null when
        // any exception occurs, such as a missing file, a timeout or an error status.
        HttpURLConnection con = null;
        InputStream is = null;
        DataOutputStream dos = null;
        String apiUrl = AppConfig.getBaseUrl() + "/api/publish/uploadUserPic.do";
        File file1 = null;
        File file2 = null;
        // A null path is skipped. With both paths null, the body holds only the closing delimiter.
        if (path1 != null) {
            file1 = new File(path1);
        }
        if (path2 != null) {
            file2 = new File(path2);
        }
        String resultJson = null;
        apiUrl += "?openid=" + UserInfoUtil.getOpenId();
        // from=2 is added only when isSourceFrom is true; otherwise no from parameter is sent.
        if (isSourceFrom) {//（可选）如果是1是普通用户，2代表文章数据源用户
            apiUrl += "&from=2";
        }
        // Multipart framing: each part opens with "--" + boundary + CRLF, and the body closes with
        // "--" + boundary + "--" + CRLF. The random boundary must therefore be the same one named
        // in the Content-Type header.
        String newLine = "\r\n";
        String boundaryPrefix = "--";
        //定义数据分隔线
        String boundary = UUID.randomUUID().toString();

        Logger.debug("api", "request url  :　" + apiUrl);

        try {
            URL url = new URL(apiUrl);
            con = (HttpURLConnection) url.openConnection();

            con.setReadTimeout(50000);
            con.setConnectTimeout(50000);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("connection", "keep-alive");
            con.setRequestProperty("Content-Type", "multipart/form-data;" +
                    "boundary=" + boundary);
            List<File> files = new ArrayList<File>();
            if (file1 != null) {
                files.add(file1);
            }
            if (file2 != null) {
                files.add(file2);
            }

            dos = new DataOutputStream(con.getOutputStream());
            String attachmentName = "imgFiles";
            String contentType = "application/octet-stream";
            // Each file becomes its own part under the same field name imgFiles, with file1 first,
            // so the server sees them in that order.
            for (File file : files) {
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(boundaryPrefix + boundary + newLine);
                stringBuffer.append("Content-Disposition: form-data; name=\"" + attachmentName + "\"; filename=\""
                        + file.getName() + "\" " + newLine);
                stringBuffer.append("Content-Type: " + contentType + "; charset=" + "UTF-8" + newLine);
                stringBuffer.append(newLine);
                dos.write(stringBuffer.toString().getBytes());
                long imgWriteLength = 0;
                is = new FileInputStream(file);
                byte[] data = new byte[1024];
                int byteRead;
                while ((byteRead = is.read(data)) != -1) {
                    imgWriteLength += byteRead;
                    dos.write(data, 0, byteRead);
                }
                is.close();
                Logger.debug(TAG, "img  writeLength : " + imgWriteLength);
                // The CRLF after the file bytes ends this part before the next delimiter.
                dos.write(newLine.getBytes());
            }
            String endLine = boundaryPrefix + boundary + boundaryPrefix + newLine;
            dos.write(endLine.getBytes());
            dos.flush();

            // Sends the body and waits for the status, which is only logged. For error statuses
            // getInputStream below throws, and the method returns null.
            int responseCode = con.getResponseCode();
            Logger.debug(TAG, "response code:" + responseCode);
            Logger.debug(TAG, "request success");

            InputStreamReader input = new InputStreamReader(con.getInputStream(), "UTF-8");
            StringBuffer response = new StringBuffer();
            int ss;
            while ((ss = input.read()) != -1) {
                response.append((char) ss);
            }
            resultJson = response.toString();
            Logger.debug(TAG, "uploadUserPic result :　" + resultJson);
        } catch (Exception e) {
            Logger.debug(TAG, "图片上传发生崩溃--　" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (null != con) {
                con.disconnect();
                con = null;
            }
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != dos) {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return resultJson;
    }

    /**
     * Carries the two paths and the source flag from the constructor; execute() params are not
     * used for them.
     */
    public static class UploadTask extends AsyncTask<String, Void, ImageListEntity> {
        private UploadCallback callback;
        private String filePath1;
        private String filePath2;
        private boolean sourceFrom;

        public UploadTask(String path1, String path2, boolean isSourceFrom, UploadCallback callback) {
            this.callback = callback;
            filePath1 = path1;
            filePath2 = path2;
            sourceFrom = isSourceFrom;
        }

        @Override
        protected ImageListEntity doInBackground(String... params) {
            return uploadFiles(params);
        }

        protected ImageListEntity uploadFiles(String... params) {
            // params is ignored; the fields set in the constructor drive the upload.
            return GsonUtils.fromJsonClass(uploadUserPic(filePath1, filePath2, sourceFrom), ImageListEntity.class);
        }

        @Override
        protected void onPostExecute(ImageListEntity result) {
            // Runs on the main thread, so the callback does too.
            dispatchResult(result);
        }

        /**
         * 这儿分析返回的结果，将url转成list返回
         */
        protected void dispatchResult(ImageListEntity result) {
            super.onPostExecute(result);
            // Reports code 1 with both URLs null for a null or failed entity, a null or empty
            // list, a single null entry, two entries without any URL, or more than two entries.
            if (result == null || !result.succeed()) {
                callback.onUploadResult(1, null, null);
                return;
            }
            List<ImageListEntity.ImageEntity> imageList = result.list;
            if (imageList == null) {
                callback.onUploadResult(1, null, null);
                return;
            }
            if (imageList.size() == 0) {
                callback.onUploadResult(1, null, null);
            } else if (imageList.size() == 1) {
                ImageListEntity.ImageEntity image = imageList.get(0);
                if (image == null) {
                    callback.onUploadResult(1, null, null);
                    return;
                }
                // A single entry reports success even if its url is null.
                callback.onUploadResult(0, image.url, null);
            } else if (imageList.size() == 2) {
                ImageListEntity.ImageEntity image1 = imageList.get(0);
                ImageListEntity.ImageEntity image2 = imageList.get(1);
                // Example: entries {url:"a"} and null give onUploadResult(0, "a", null). Success
                // with two entries needs at least one URL.
                String url1 = (image1 == null) ? null : image1.url;
                String url2 = (image2 == null) ? null : image2.url;
                if (url1 == null && url2 == null) {
                    callback.onUploadResult(1, null, null);
                    return;
                }
                callback.onUploadResult(0, url1, url2);
            } else {
                callback.onUploadResult(1, null, null);
            }
        }
    }

    /**
     * Receives the outcome of one upload on the main thread.
     */
    public interface UploadCallback {

        /**
         * @param resultCode 0 表示成功，1 表示失败
         * @param url1       第一张图片的地址
         * @param url2       第二张图片的地址
         */
        public void onUploadResult(int resultCode, String url1, String url2);
    }

}
