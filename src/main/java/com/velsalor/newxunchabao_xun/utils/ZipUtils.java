/*
 * Writes a file or a directory tree into a ZIP stream. toZip wraps the caller's stream, starts
 * compress with the source's own name as the root entry name, and closes the ZIP stream
 * afterwards, which also closes the caller's stream. compress recurses through directories and
 * copies each file through a 2 KB buffer.
 */
package com.velsalor.newxunchabao_xun.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 文件压缩工具类
 */
public class ZipUtils {
    private static final int BUFFER_SIZE = 2 * 1024;

    /**
     * 压缩成ZIP
     *
     * @param srcDir           压缩文件夹路径
     * @param out              压缩文件输出流
     * @param KeepDirStructure 是否保留原来的目录结构, true:保留目录结构; false:所有文件跑到压缩包根目录下(注意：不保留目录结构可能会出现同名文件,会压缩失败)
     * @throws RuntimeException 压缩失败会抛出运行时异常
     */
    public static void toZip(Context context, String srcDir, OutputStream out, boolean KeepDirStructure) throws RuntimeException {
        long start = System.currentTimeMillis();
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(out);
            File sourceFile = new File(srcDir);
            // The root entry name is the last path element. For example, zipping /a/photos with
            // KeepDirStructure stores a file as photos/x.jpg, and without it as x.jpg.
            compress(sourceFile, zos, sourceFile.getName(), KeepDirStructure);
            long end = System.currentTimeMillis();
            System.out.println("11111111，耗时：" + (end - start) + " ms");
        } catch (Exception e) {
            throw new RuntimeException("ZipUtils error from ZipUtils", e);
        } finally {
            if (zos != null) {
                try {
                    // Closing writes the archive's central directory, which the output needs to be
                    // a valid ZIP. An exception from close is only printed and never reaches the
                    // caller.
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void compress(File sourceFile, ZipOutputStream zos, String name,
                                 boolean KeepDirStructure) throws Exception {
        byte[] buf = new byte[BUFFER_SIZE];
        // A source path that does not exist is not a file and gives null from listFiles. It is
        // then handled like an empty directory: an entry ending in "/" is written when
        // KeepDirStructure is set, and nothing is written otherwise.
        if (sourceFile.isFile()) {
            // 压缩单个文件
            zos.putNextEntry(new ZipEntry(name));
            // copy文件到zip输出流中
            int len;
            FileInputStream in = new FileInputStream(sourceFile);
            try {
                while ((len = in.read(buf)) != -1) {
                    zos.write(buf, 0, len);
                }
                // closeEntry sits inside the try, so the input stream is still closed if writing
                // or closing the entry fails.
                zos.closeEntry();
            } finally {
                in.close();
            }
        } else {
            File[] listFiles = sourceFile.listFiles();
            if (listFiles == null || listFiles.length == 0) {
                // 需要保留原来的文件结构时,需要对空文件夹进行处理
                if (KeepDirStructure) {
                    // 空文件夹的处理
                    zos.putNextEntry(new ZipEntry(name + "/"));
                    // 没有文件，不需要文件的copy
                    zos.closeEntry();
                }
            } else {
                for (File file : listFiles) {
                    // 判断是否需要保留原来的文件结构
                    if (KeepDirStructure) {
                        // 注意：file.getName()前面需要带上父文件夹的名字加一斜杠,
                        // 不然最后压缩包中就不能保留原来的文件结构,即：所有文件都跑到压缩包根目录下了
                        compress(file, zos, name + "/" + file.getName(), KeepDirStructure);
                    } else {
                        // In flattened mode, folder names are lost and empty folders are dropped.
                        // A repeated file name makes putNextEntry throw a ZipException, which
                        // toZip rethrows wrapped in a RuntimeException.
                        compress(file, zos, file.getName(), KeepDirStructure);
                    }
                }
            }
        }
    }
}
