/*
 * Static helpers for local file work: extracting a ZIP archive under an output directory, copying
 * bundled assets out of the APK, reading a file as text, deleting files or directory trees,
 * applying a text patch to produce a new file, and copying a directory tree. The public operations
 * report failure by returning false or null and logging, instead of throwing. closeQuietly is
 * shared by every stream-handling method, readFileToString feeds mergePatch, and
 * listFilesRecursive feeds copyDirectory. Directory deletion and single-file copies are delegated
 * to Apache Commons IO.
 */
package com.rendaro.common.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.rendaro.nethospital.util.LogUtil;

import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /**
     * 安静关闭Closeable对象
     */
    public static void closeQuietly(@Nullable Closeable closeable) {
        // Null is ignored and a failing close only prints the stack trace, so callers can use this
        // in finally blocks on streams that may never have been opened.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解压ZIP文件
     *
     * @return 是否成功
     */
    public static boolean unzipFile(String sourceFilePath, String outputDir) {
        // A missing archive returns false before the output directory is touched.
        File zipFile = new File(sourceFilePath);
        if (!zipFile.exists()) {
            LogUtil.logDebug("zip file not exists: " + sourceFilePath);
            return false;
        }

        // An existing output directory is reused as is; nothing already inside it is cleared.
        File outDir = new File(outputDir);
        if (!outDir.exists()) {
            if (!outDir.mkdirs()) {
                LogUtil.logDebug("mkdir output dir failed: " + outputDir);
                return false;
            }
        }

        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(zipFile);
        } catch (FileNotFoundException e) {
            LogUtil.logDebug(e.toString());
            return false;
        }

        // Closing zipInputStream in the finally block also closes the wrapped file stream.
        ZipInputStream zipInputStream = new ZipInputStream(fileInputStream);
        FileOutputStream fileOutputStream = null;
        try {
            // 用于拒绝解压到输出目录之外的条目
            String outDirPath = outDir.getCanonicalPath() + File.separator;
            ZipEntry zipEntry;
            // getNextEntry positions the stream at the start of that entry's data, so the read
            // loop below gets only this entry's bytes and sees -1 at its end.
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String pathName = zipEntry.getName();
                LogUtil.logWarning("start process file: " + pathName);
                File file;
                if (!zipEntry.isDirectory()) {
                    // The check compares canonical paths, and the trailing separator on outDirPath
                    // stops a sibling such as "out2" from passing as a prefix of "out". Example:
                    // with outDir at /data/out, an entry named "../x.txt" resolves to /data/x.txt,
                    // fails the prefix test and ends the whole extraction with false, leaving
                    // already extracted files in place.
                    file = new File(outputDir + File.separator + pathName);
                    if (!file.getCanonicalPath().startsWith(outDirPath)) {
                        return false;
                    }
                    // Parents are created here because an archive may list a file before its
                    // directory entry, or have no directory entry at all.
                    File dir = new File(file.getParent());
                    if (!dir.exists()) {
                        if (!dir.mkdirs()) {
                            return false;
                        }
                    }
                    // createNewFile returns false when the file already exists, so a duplicate
                    // entry or a file already present in outputDir makes the whole extraction
                    // fail.
                    if (!file.createNewFile()) {
                        LogUtil.logDebug("create file failed: " + file);
                        return false;
                    }
                    // A single stream variable is reused across entries: the previous entry's
                    // stream is closed before the next opens, and the last one is closed in the
                    // finally block.
                    closeQuietly(fileOutputStream);
                    fileOutputStream = new FileOutputStream(file);
                    byte[] temp = new byte[1024];
                    int length;
                    while ((length = zipInputStream.read(temp)) != -1) {
                        fileOutputStream.write(temp, 0, length);
                        fileOutputStream.flush();
                    }
                } else {
                    // The "./" entry names outputDir itself, which already exists, so it is
                    // skipped.
                    if (!pathName.equals("./")) {
                        file = new File(outputDir + File.separator + pathName);
                        if (!file.getCanonicalPath().startsWith(outDirPath)) {
                            return false;
                        }
                        // mkdirs returns false for a directory that already exists, so a directory
                        // entry for a folder that an earlier file entry already created (or that
                        // was already in outputDir) fails the extraction.
                        if (!file.mkdirs()) {
                            LogUtil.logDebug("mkdir failed: " + file);
                            return false;
                        }
                    }
                }
            }
        } catch (IOException e) {
            LogUtil.logDebug(e.toString());
            return false;
        } finally {
            closeQuietly(fileOutputStream);
            closeQuietly(zipInputStream);
        }

        // Reached only after every entry has been written.
        return true;
    }

    /**
     * 从APK中拷贝单个文件到指定初始目录
     *
     * @return 是否成功
     */
    public static boolean copyAssetFile(Context context, String targetDir, String filePath) {
        // Same rules as copyAssetFiles, with a one-element list.
        List<String> srcFileList = new ArrayList<>();
        srcFileList.add(filePath);
        return copyAssetFiles(context, targetDir, srcFileList);
    }

    /**
     * 从APK中拷贝多个文件到指定初始目录
     *
     * @return 是否成功
     */
    public static boolean copyAssetFiles(Context context, String targetDir, List<String> srcFileList) {
        // A null or empty list counts as failure.
        if (CommonUtils.isNullOrEmpty(srcFileList)) {
            return false;
        }

        File targetDirFile = new File(targetDir);
        if (!targetDirFile.exists()) {
            if (!targetDirFile.mkdirs()) {
                return false;
            }
        }
        // A target path that is an existing plain file, or a directory the app cannot write to,
        // fails before any asset is opened.
        if (!targetDirFile.isDirectory() || !targetDirFile.canWrite()) {
            return false;
        }

        AssetManager assetManager = context.getAssets();
        for (String srcFilePath : srcFileList) {
            // Empty names are skipped without affecting the result.
            if (TextUtils.isEmpty(srcFilePath)) {
                continue;
            }

            File fileToCopy = new File(srcFilePath);
            File targetFile;

            // A name with no parent goes straight under targetDir; e.g. "a.txt" becomes
            // targetDir/a.txt, while "web/js/a.js" first creates targetDir/web/js and then writes
            // a.js there.
            if (TextUtils.isEmpty(fileToCopy.getParent())) {
                targetFile = new File(targetDir, srcFilePath);
            } else {
                String dirPath = targetDir + File.separator + fileToCopy.getParent() + File.separator;
                File dir = new File(dirPath);
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        return false;
                    }
                }
                if (!dir.isDirectory()) {
                    return false;
                }
                targetFile = new File(dirPath, fileToCopy.getName());
            }

            // Existing targets are left untouched, so only missing files are copied and a changed
            // asset does not replace an earlier copy.
            boolean fresh = !targetFile.exists();
            if (fresh) {
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    inputStream = assetManager.open(srcFilePath);
                    outputStream = new FileOutputStream(targetFile);
                    copyStream(inputStream, outputStream);
                } catch (IOException e) {
                    LogUtil.logDebug(e.toString());
                    // The first failing asset ends the loop with false; files copied before it
                    // remain.
                    return false;
                } finally {
                    closeQuietly(inputStream);
                    closeQuietly(outputStream);
                }
            }
        }
        return true;
    }

    /**
     * Copies in 1024-byte chunks until the input reports end of stream; neither stream is closed
     * here, the callers close both.
     */
    private static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] temp = new byte[1024];
        int length;
        while ((length = input.read(temp)) != -1) {
            output.write(temp, 0, length);
        }
    }

    /**
     * 从文件中读取文本
     */
    @Nullable
    public static String readFileToString(File file) {
        // A file that cannot be opened yields null, as does any read error below.
        FileReader reader;
        try {
            reader = new FileReader(file);
        } catch (FileNotFoundException e) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        try {
            int tempData;
            // FileReader decodes with the platform default charset; an empty file yields "".
            for (tempData = reader.read(); tempData != -1; tempData = reader
                    .read()) {
                builder.append((char) tempData);
            }
            return builder.toString();
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(reader);
        }
    }

    /**
     * 删除指定路径的目录或文件
     */
    public static boolean deletePath(String filePath) {
        // A null or empty path returns false without touching the file system.
        return !TextUtils.isEmpty(filePath) && deleteRecursive(new File(filePath));
    }

    /**
     * 递归删除指定目录或文件
     */
    public static boolean deleteRecursive(@NonNull File file) {
        // A plain file, or a path that does not exist, goes through File.delete, which returns
        // false for a missing path.
        if (!file.isDirectory()) {
            return file.delete();
        }

        boolean res = false;
        try {
            // An IOException here gives false, and part of the tree may already have been removed.
            org.apache.commons.io.FileUtils.deleteDirectory(file);
            res = true;
        } catch (IOException e) {
            // do nothing
        }

        return res;
    }

    /**
     * 将补丁文件应用到基础文件，并把结果写入输出文件
     */
    public static boolean mergePatch(String baseFile, String patchFile, String outFile) {
        LogUtil.logWarning("baseFilePath:" + baseFile
                + ", patchFilePath" + patchFile
                + ", mergedFilePath:" + outFile);

        // One File variable is reused to check the base file, the patch file and then the output
        // location in turn.
        File file = new File(baseFile);
        if (!file.exists()) {
            LogUtil.logDebug("Base file not exists: " + baseFile);
            return false;
        }
        file = new File(patchFile);
        if (!file.exists()) {
            LogUtil.logDebug("Patch file not exists: " + patchFile);
            return false;
        }
        file = new File(outFile);
        // The output file's parent directory is created if needed so that FileWriter can create
        // the file.
        File dir = new File(file.getParent());
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                LogUtil.logDebug("创建目录失败： " + dir.mkdirs());
                return false;
            }
        }
        if (!dir.isDirectory()) {
            LogUtil.logDebug("创建目录失败： " + dir.mkdirs());
            return false;
        }

        // An unreadable base file (null) is treated like an empty one, so the patch is applied to
        // "".
        String baseContent = readFileToString(new File(baseFile));
        if (TextUtils.isEmpty(baseContent)) {
            baseContent = "";
        }
        String patchContent = readFileToString(new File(patchFile));
        if (TextUtils.isEmpty(patchContent)) {
            patchContent = "";
        }

        DiffMatchPatch merger = new DiffMatchPatch();
        LinkedList<DiffMatchPatch.Patch> patchList;
        try {
            // patchFromText parses the diff-match-patch text format; malformed patch text throws
            // IllegalArgumentException and yields false.
            patchList = new LinkedList<>(merger.patchFromText(patchContent));
        } catch (IllegalArgumentException exp) {
            return false;
        }
        // patchApply returns the patched text first and per-patch success flags second; only the
        // text is used, so hunks that do not match are dropped and the method still returns true.
        Object[] mergeResult = merger.patchApply(patchList, baseContent);
        if (!CommonUtils.isNullOrEmptyArray(mergeResult)) {
            String mergedContent = (String) mergeResult[0];
            Writer fileWriter = null;
            try {
                // FileWriter replaces any existing content of outFile.
                fileWriter = new FileWriter(outFile);
                fileWriter.write(mergedContent);
            } catch (IOException e) {
                LogUtil.logDebug(e.toString());
                return false;
            } finally {
                closeQuietly(fileWriter);
            }
            return true;
        }

        return false;
    }

    /**
     * 复制目录下的所有文件到目标位置
     *
     * @param sourcePath 源目录
     * @param destPath   目标目录
     * @param override   是否覆盖
     * @return 是否复制成功
     */
    public static boolean copyDirectoryPath(@NonNull String sourcePath, @NonNull String destPath,
                                            boolean override) {
        // Thin wrapper that turns both paths into File objects for copyDirectory.
        File src = new File(sourcePath);
        File dest = new File(destPath);
        return copyDirectory(src, dest, override);
    }

    /**
     * 复制目录下的所有文件到目标位置
     *
     * @param src      源目录
     * @param dest     目标目录
     * @param override 为true时覆盖重名文件并复制，为false时不复制任何文件
     * @return 是否全部复制成功
     */
    public static boolean copyDirectory(@NonNull File src, @NonNull File dest, boolean override) {
        // A missing source returns false; the destination is not checked up front.
        if (!src.exists()) {
            return false;
        }

        List<File> fileList = listFilesRecursive(src);
        for (File file : fileList) {
            // With override false, every file is skipped and the method returns true without
            // copying anything, as the Javadoc states.
            if (!override) {
                continue;
            }

            String filePath = file.getAbsolutePath();
            // The destination path is derived by swapping the source root's absolute path for the
            // destination's; e.g. src /a/src, dest /b and file /a/src/x/y.txt give /b/x/y.txt.
            String destFilePath = filePath.replace(src.getAbsolutePath(), dest.getAbsolutePath());
            File destFile = new File(destFilePath);
            if (destFile.exists()) {
                // An existing destination file is deleted first; if it cannot be deleted, copying
                // stops with false and the files copied so far remain.
                if (!destFile.delete()) {
                    LogUtil.logDebug("目标文件已经存在且删除失败："  + destFilePath);
                    return false;
                }
            }
            try {
                // Commons IO copyFile creates missing parent directories; empty source directories
                // are not recreated, because only files are listed.
                org.apache.commons.io.FileUtils.copyFile(file, destFile);
            } catch (IOException e) {
                LogUtil.logDebug("复制文件失败：" + filePath + " " + destFilePath);
                return false;
            }
        }
        return true;
    }

    /**
     * 递归地查询文件夹下的所有文件
     */
    @NonNull
    public static List<File> listFilesRecursive(@NonNull File folder) {
        List<File> res = new LinkedList<>();
        // folder must be an existing, readable directory for listFiles to return an array. The
        // walk is depth-first and returns regular files only; directories themselves are never
        // added.
        for (File file : folder.listFiles()) {
            if (file.isDirectory()) {
                res.addAll(listFilesRecursive(file));
            } else if (file.isFile()) {
                res.add(file);
            }
        }
        return res;
    }
}
