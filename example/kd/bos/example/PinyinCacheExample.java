package kd.bos.example;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kd.bos.lang.HZPinyin;
import kd.bos.util.DiskCacheUtils;

import org.apache.commons.io.IOUtils;

/**
 * Prints the full pinyin and the initials of each argument, then caches the arguments in a
 * temporary disk cache and prints what it reads back.
 */
public class PinyinCacheExample {

    public static void main(String[] args) throws Exception {
        for (String arg : args) {
            System.out.println(arg + ": " + HZPinyin.getFullSpell(arg) + " / " + HZPinyin.getFirstSpell(arg));
        }
        System.setProperty("diskcache.path", Files.createTempDirectory("diskcache").toString());
        String joined = String.join(",", args);
        DiskCacheUtils.cacheData("example-args", new ByteArrayInputStream(joined.getBytes(StandardCharsets.UTF_8)));
        try (InputStream in = DiskCacheUtils.getData("example-args")) {
            System.out.println("read back from disk cache: " + IOUtils.toString(in, StandardCharsets.UTF_8));
        }
    }
}
