/*
 * Downloads a file into the app's external "update" folder, naming it by the MD5 of its URL so a
 * repeat download of the same URL resumes into the same file. download2 measures the local file,
 * asks BnHttpHelper for a request from that offset, and in the callback writes the body through a
 * RandomAccessFile, sending start, progress, completion or failure to the DownloadListener. cancel
 * stops the stored call, while setCanceled separately sets the flag that hides fail, loadfail and
 * complete reports.
 */
package com.jaltano.sdk.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.jaltano.sdk.network.BnHttpHelper;
import com.jaltano.sdk.network.DownloadListener;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.BnFileUtils;
import com.jaltano.sdk.utils.HashUtils;
import com.jaltano.sdk.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * <pre>
 * desc   : 更新下载器
 * </pre>
 */
public final class UpdateDownloader {
    private Context context;
    /**
     * Only the call from the latest download2 is kept, so cancel acts on that one alone.
     */
    private Call call;
    /**
     * Written only by setCanceled; cancel() does not set it.
     */
    private boolean canceled;

    public UpdateDownloader(Context context) {
        this.context = context;
    }

    public final void cancel() {
        try {
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }

    }

    public final void download2(final String url, final DownloadListener downloadListener) {
        long downloadLength;
        // Resume starts one byte before the end of the local file: a 1000-byte file gives 999, and
        // a missing or empty file gives 0.
        if (getLocalFileSize(url) > 0) {
            downloadLength = getLocalFileSize(url) - 1;
        } else {
            downloadLength = getLocalFileSize(url);
        }

        // download2 returns at once; the methods below run when the request finishes.
        call = new BnHttpHelper.Builder().build().download(url, downloadListener, downloadLength, new Callback() {

            @Override
            public final void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (!canceled) {
                    downloadListener.fail(-1,e.getMessage());
                }

            }

            @Override
            public final void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    if (!response.isSuccessful()) {
                        response.close();
                        if (!canceled) {
                            downloadListener.fail(response.code(), response.message());
                        }
                        return;
                    }
                    // Only a 206 partial reply keeps the offset; any other success, such as 200,
                    // restarts at byte 0.
                    long offset = response.code() == 206 ? downloadLength : 0;
                    long fileSize = response.body().contentLength();

                    // An empty body is treated as finished, and the existing file's path is
                    // reported without writing.
                    if (fileSize == 0) {
                        if (getUpdateFile(url) != null) {
                            downloadListener.complete(String.valueOf(getUpdateFile(url).getAbsoluteFile()));
                        } else {
                            downloadListener.fail(-1,"无法找到文件路径");
                        }

                        return;
                    }

                    // Reports the full size: a 5000-byte body resumed at 999 gives 5999.
                    downloadListener.start(fileSize + offset);
                    byte[] data = new byte[16 * 1024];

                    InputStream inputStream = null;
                    BufferedInputStream bufferedInputStream = null;
                    RandomAccessFile accessFile = null;
                    try {
                        inputStream = response.body().byteStream();
                        bufferedInputStream = new BufferedInputStream(inputStream);


                        File updateFile = getUpdateFile(url);
                        if (updateFile == null) {
                            downloadListener.fail(-1,"无法找到文件路径");
                            return;
                        }

                        // "rwd" mode writes content to storage on each write.
                        accessFile = new RandomAccessFile(updateFile, "rwd");
                        if (offset == 0) {
                            // Drops old contents when the whole file is being sent again.
                            accessFile.setLength(0);
                        }
                        accessFile.seek(offset);
                        int len1;
                        while ((len1 = bufferedInputStream.read(data)) != -1) {
                            accessFile.write(data, 0, len1);
                            if (downloadListener != null) {
                                // Progress is whole megabytes of the file's length on disk,
                                // counting resumed bytes: 3,500,000 bytes gives 3.
                                downloadListener.loading((int) (updateFile.length() / 1024 / 1024));
                            }
                        }

                        if (!canceled) {
                            downloadListener.complete(String.valueOf(updateFile.getAbsoluteFile()));
                        }

                    } catch (Throwable e) {
                        BnLog.catchLog(e);
                        if (!canceled) {
                            // Stream and write errors go to loadfail, while HTTP and path errors
                            // go to fail.
                            downloadListener.loadfail(e.getMessage());
                        }
                    } finally {
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            if (bufferedInputStream != null) {
                                bufferedInputStream.close();
                            }
                            if (accessFile != null) {
                                accessFile.close();
                            }
                            if (response != null) {

                                response.close();
                            }
                        } catch (Throwable e) {
                            BnLog.catchLog(e);
                        }


                    }
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                    // Unexpected errors are wrapped and sent through onFailure, so the listener
                    // gets fail(-1, ...) unless the download was canceled.
                    onFailure(call, new IOException(e));
                }
            }
        });
    }

    private File getUpdateFile(String url) {
        // Returns null when there is no external folder, the URL is empty or its hash is empty.
        File externalFilesDir = context.getExternalFilesDir("update");

        if (externalFilesDir != null && !StringUtils.isEmpty(url)) {
            String folderPath = externalFilesDir.getPath();
            String fileNam = HashUtils.md5(url);
            if (StringUtils.isEmpty(fileNam)) {
                return null;
            }
            return new File(folderPath, fileNam);
        } else {
            return null;
        }

    }

    /**
     * 取得已下载的文件大小
     *
     * @param downLoadUrl 下载链接
     */
    private long getLocalFileSize(String downLoadUrl) {
        long localFileSize = 0;
        try {
            // The path comes from BnFileUtils rather than getExternalFilesDir, so both must
            // resolve to the same folder for resume offsets to match the written file; any error
            // gives 0.
            String updateFilePath = BnFileUtils.getOutsideFilePath(context, "update");
            File file = new File(updateFilePath, HashUtils.md5(downLoadUrl));
            localFileSize = file.length();
        } catch (Throwable e) {
            BnLog.catchLog("UpdateModel", "get file size error", e);
        }

        return localFileSize;
    }

    /**
     * Must be set before the request finishes to hide its reports; it does not stop the request.
     */
    public final void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
}
