package com.torromex.sqba.helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileHelper {

    /**
     * Deletes a file, or a directory with everything inside it.
     */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * Whether the SQBA hash of the file (see hashSQBA) equals hash.
     */
    public static boolean compareHashSQBA(String hash, File file, String secret) throws NoSuchAlgorithmException, IOException {
        try (InputStream in = new FileInputStream(file)) {
            return hashSQBA(in, secret).equals(hash);
        }
    }

    /**
     * The salted hash SQBA gives a file: md5 hex of (md5 hex of the bytes + secret). The server
     * fills its hashes with the same formula.
     */
    public static String hashSQBA(InputStream in, String secret) throws NoSuchAlgorithmException, IOException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            md5.update(buffer, 0, read);
        }
        String bytesHash = hex(md5.digest());
        return hex(md5.digest((bytesHash + secret).getBytes("UTF-8")));
    }

    private static String hex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Searches dir and its subdirectories for a file with this name; null when there is none.
     */
    public static File searchFileInDir(File dir, String name) {
        File[] children = dir.listFiles();
        if (children == null) {
            return null;
        }
        for (File child : children) {
            File found = child.isDirectory() ? searchFileInDir(child, name) : (child.getName().equals(name) ? child : null);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
