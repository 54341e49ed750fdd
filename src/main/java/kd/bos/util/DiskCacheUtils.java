/*
 * Stores byte streams on local disk under string keys, below a root directory read from the
 * diskcache.path system property. Each key maps to a data file and, if a timeout is set, to a
 * properties meta file, both inside a bucket directory picked from the key's hash. The meta file
 * holds the key and its expiry time. A daemon timer, started when the class loads, sweeps those
 * meta files every five minutes and removes expired keys. Keys written without a timeout never get
 * a meta file, so the sweep and removeSamePrefixKeys never see them.
 */
package kd.bos.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import kd.bos.bundle.Resources;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiskCacheUtils {

    private static final Logger log = LoggerFactory.getLogger(DiskCacheUtils.class);

    /**
     * The data file and the meta file share the name key plus a suffix in the same bucket, so the
     * key alone locates both.
     */
    private static final String dataFileSuffix = ".diskCache.data";//缓存数据文件后缀名
    private static final String timeFileSuffix = ".diskCache.meta";//key属性信息文件后缀名
    /**
     * Under this property name the meta file stores an absolute expiry time in epoch milliseconds,
     * not a number of seconds.
     */
    private static final String timeoutKey = "timeout";//属性key名
    private static final String cacheKey = "cacheKey";//属性key名
    /**
     * The property is read again on every call, so changing it at runtime sends later calls to a
     * new root.
     */
    private static final String diskCachePath = "diskcache.path";//cache目录地址对应的系统变量名
    
    static {
        // Runs when the class first loads, so the cleaner starts with the first use of any method.
        // The cleaner thread is a daemon, so it does not keep the JVM alive.
        startClearTimer();
    }

    /**
     * @deprecated 建议使用以下方法进行替换：
     * 1.若key无需到期回收：直接使用cacheData(String key, InputStream inputStream)方法 或 cacheOutputStream(String key)填充数据流。
     * 2.若key需要到期回收：替换代码为DiskCacheUtils.cacheData(String key, InputStream inputStream);DiskCacheUtils.setTimeout(String key, int timeoutSecond)
     * DiskCacheUtils.cacheOutputStream(String key);DiskCacheUtils.setTimeout(String key, int timeoutSecond)
     * 3.若key只读取，不写入值也不设置失效时间：建议直接使用DiskCacheUtils.getData(String key)方法读取
     *缓存输入流及对应key的失效时间信息
     * @param key    key
     * @param inputStream 缓存的数据流（内部会处理InputStream close）
     * @param timeoutSecond 超时时间，秒
     */
    @Deprecated
    public static void cacheData(String key,InputStream inputStream,int timeoutSecond){
        //缓存内容文件
        String dataFileUrl = getDataFileUrl(key);
        //缓存流数据到文件中
        writeToFile(dataFileUrl, inputStream);
        //缓存属性文件
        createTimeMetaProp(key, timeoutSecond);
    }

    /**
     * @deprecated 建议使用以下方法进行替换：
     * 1.若key无需到期回收：直接使用cacheData(String key, InputStream inputStream)方法 或 cacheOutputStream(String key)填充数据流。
     * 2.若key需要到期回收：替换代码为DiskCacheUtils.cacheData(String key, InputStream inputStream);DiskCacheUtils.setTimeout(String key, int timeoutSecond)
     * DiskCacheUtils.cacheOutputStream(String key);DiskCacheUtils.setTimeout(String key, int timeoutSecond)
     * 3.若key只读取，不写入值也不设置失效时间：建议直接使用DiskCacheUtils.getData(String key)方法读取
     *缓存输出流，同时设置key对应的到期时间
     * @param key    key
     * @param timeoutSecond 超时时间，秒
     */
    @Deprecated
    public static OutputStream cacheOutputStream(String key,int timeoutSecond){
        //缓存内容文件
        String dataFileUrl = getDataFileUrl(key);
        //输出到文件中
        OutputStream out = getOutputStream(dataFileUrl);
        //缓存属性信息文件
        createTimeMetaProp(key, timeoutSecond);
        // The meta file is written as soon as the stream opens, so the timeout counts from now,
        // not from when the caller finishes writing; the caller owns out and must close it.
        return out;
    }

    /**
     * 缓存输入流
     * @param key    key
     * @param inputStream 缓存的数据流（内部会处理InputStream close）
     */
    public static void cacheData(String key,InputStream inputStream){
        //缓存内容文件
        String dataFileUrl = getDataFileUrl(key);
        //缓存流数据到文件中
        writeToFile(dataFileUrl, inputStream);
    }

    /**
     * 缓存输出流
     * @param key    key
     */
    public static OutputStream cacheOutputStream(String key){
        //缓存内容文件
        String dataFileUrl = getDataFileUrl(key);
        //输出到文件中
        OutputStream out = getOutputStream(dataFileUrl);
        // The caller owns and must close the returned stream; until setTimeout is called there is
        // no meta file, and the sweep never removes this key.
        return out;
    }

    /**
     * 设置key对应的到期时间
     * @param key    key
     * @param timeoutSecond 超时时间，秒
     */
    public static void setTimeout(String key,int timeoutSecond){
        //缓存属性信息文件
        createTimeMetaProp(key, timeoutSecond);
    }

    /**
     * 根据key获取指定流
     * @param key
     * @return
     */
    public static InputStream getData(String key){
        //缓存内容文件
        String dataFileUrl = getDataFileUrl(key);
        //读取文件，返回流
        return getInputStream(dataFileUrl);
    }

    /**
     * 判断key对应的缓存数据文件是否存在
     * @param key
     */
    public static boolean exists(String key){
        //缓存内容文件
        String fileUrl = getDataFileUrl(key);
        // Only the data file is checked, so a key past its timeout still reports true until the
        // next sweep removes it.
        File file = new File(FilenameUtils.normalize(fileUrl));
        return file.exists();
    }

    /**
     * 删除指定key的缓存
     * @param key    key
     */
    public static boolean remove(String key){
        //缓存内容文件
        String dataFileUrl = getDataFileUrl(key);
        //缓存属性信息文件
        String timeFileUrl = getTimeFileUrl(key);
        //删除内容文件，元数据文件
        return delete(dataFileUrl) && delete(timeFileUrl);
    }

    /**
     * 删除前缀相同的key
     * @param prefix
     * @return
     */
    public static boolean removeSamePrefixKeys(String prefix){
       // Only keys with a meta file are found, since the scan takes each key name from the
       // cacheKey property of a .meta file.
       return clearSamePrefixKeys(prefix);
    }

    /**
     * Walks the root, then each bucket directory one level down, loads every meta file and removes
     * any key whose expiry time is now or in the past.
     */
    private static void clearTimeoutKeys(){
        String path = getDiskCachePath();
        File fileDir = new File(FilenameUtils.normalize(path));
        if(fileDir.isDirectory()){
            File[] fileDirs = fileDir.listFiles();
            for(File fileDirItem : fileDirs){
                if(fileDirItem.isDirectory()){
                    File[] files = fileDirItem.listFiles();
                    for(File fileItem : files){
                        if(fileItem.isFile() && fileItem.getName().endsWith(timeFileSuffix)){
                            try(FileInputStream fis = new FileInputStream(fileItem)) {
                                //读取时间属性文件
                                Properties prop = new Properties();
                                prop.load(fis);
                                // A missing or non-numeric timeout property throws here; the catch
                                // below logs it and the sweep moves on to the next file.
                                long timeout = Long.valueOf(prop.getProperty(timeoutKey));
                                String key = prop.getProperty(cacheKey);
                                //判断是否过期，过期就删除
                                if(System.currentTimeMillis() >= timeout){
                                    // remove is called with the key stored inside the file, and it
                                    // deletes the data file and then the meta file.
                                    remove(key);
                                }
                            }catch (Exception e){
                                // Only the message is logged, so one unreadable meta file does not
                                // stop the rest of the sweep.
                                log.error(e.getMessage());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取key对应的缓存到期时间文件
     * @param key
     * @return
     */
    private static String getTimeFileUrl(String key){
        // Bucket number: "abc".hashCode() is 96354, and 96354 % 1024 is 98, so the path ends in
        // "98/". A negative hash gives a remainder from -1023 to -1, which Math.abs maps into 1 to
        // 1023.
        String childDir = getDiskCachePath()  + Math.abs(key.hashCode() % 1024) + "/";
        File file = new File(FilenameUtils.normalize(childDir));
        if(!file.exists()){
            // The bucket directory is created on demand, even when the caller only reads or
            // deletes.
            file.mkdirs();
        }
        return FileUtils.checkFileUrl(childDir + key + timeFileSuffix);
    }

    /**
     * 获取key对应的缓存数据文件
     * @param key
     * @return
     */
    private static String getDataFileUrl(String key){
        String childDir = getDiskCachePath()  + Math.abs(key.hashCode() % 1024) + "/";
        File file = new File(FilenameUtils.normalize(childDir));
        if(!file.exists()){
            file.mkdirs();
        }
        // The key becomes part of the file name as it stands; a key with a ".." segment is refused.
        return FileUtils.checkFileUrl(childDir + key + dataFileSuffix);
    }

    /**
     *清除指定前缀的缓存
     * @param prefix
     * @return
     */
    private static boolean clearSamePrefixKeys(String prefix){
        // result stays true when nothing matches and turns false as soon as any removal fails.
        boolean result = true;
        String path = getDiskCachePath();
        File fileDir = new File(FilenameUtils.normalize(path));
        if(fileDir.isDirectory()){
            File[] fileDirs = fileDir.listFiles();
            for(File fileDirItem : fileDirs){
                if(fileDirItem.isDirectory()){
                    File[] files = fileDirItem.listFiles();
                    for(File fileItem : files){
                        if(fileItem.isFile() && fileItem.getName().endsWith(timeFileSuffix)){
                            try(FileInputStream fis = new FileInputStream(fileItem)) {
                                //读取时间属性文件
                                Properties prop = new Properties();
                                prop.load(fis);
                                String key = prop.getProperty(cacheKey);
                                //前缀相同就删除
                                if(key.startsWith(prefix)){
                                    // remove is evaluated first, so every matching key is still
                                    // deleted after an earlier failure.
                                    result = remove(key) && result;
                                }
                            }catch (Exception e){
                                log.error(e.getMessage());
                            }
                        }
                    }
                }
            }
        }
        return result;
    }


    /**
     * 创建key对应的到期时间属性文件
     * @param key
     * @param timeoutSecond
     */
    private static void createTimeMetaProp(String key,int timeoutSecond){
        //缓存属性信息文件
        String timeFileUrl = getTimeFileUrl(key);
        //输出到文件中
        FileOutputStream oFile = null;
        try{
            // Opening the file truncates it, so a second setTimeout replaces the earlier expiry
            // time.
            oFile = new FileOutputStream(FilenameUtils.normalize(timeFileUrl));
            Properties prop = new Properties();
            // The multiply is done in long to avoid int overflow; for timeoutSecond 60 the expiry
            // is now plus 60000 ms. A zero or negative value makes the key expire at the next
            // sweep.
            long timeOut = System.currentTimeMillis() + timeoutSecond*1000L;
            //缓存key名
            prop.setProperty(cacheKey, key);
            //缓存到期时间
            prop.setProperty(timeoutKey, String.valueOf(timeOut));
            prop.store(oFile, "The diskCache properties file");
        }catch (IOException e) {
            // A write failure is wrapped in an unchecked exception carrying the path, so callers
            // need not handle IOException.
            throw new RuntimeException(Resources.getString("bos-util", "DiskCacheUtils_0")+timeFileUrl+
                    " msg="+e.getMessage(),e);
        }finally{
            try{
                if(oFile!= null){
                    oFile.close();
                }
            }catch (IOException e) {
                log.error(e.getMessage());
            }
        }
    }

    /**
     * 获取流
     * @param fileUrl
     * @return
     */
    private static OutputStream getOutputStream(String fileUrl) {
        //检测文件路径的合法性
        fileUrl = FileUtils.checkFileUrl(fileUrl);
        try{
            File file = new File(FilenameUtils.normalize(fileUrl));
            // FileOutputStream truncates any existing data file for this key.
            return new FileOutputStream(file);
        }catch (IOException e) {
            throw new RuntimeException(Resources.getString("bos-util", "DiskCacheUtils_0")+ fileUrl + " msg="+e.getMessage(),e);
        }
    }

    /**
     * 删除文件
     * @param fileUrl 文件的完整路径名
     */
    private static boolean delete(String fileUrl){
        File file = new File(FilenameUtils.normalize(fileUrl));
        if(file.exists()){
            // This returns false when the file exists but cannot be deleted.
            return file.delete();
        }
        // A missing file counts as deleted, so remove succeeds for a key that never had a meta
        // file.
        return true;
    }

    /**
     * 流数据缓存到文件
     * @param fileUrl
     * @param input
     */
    private static void writeToFile(String fileUrl,InputStream input){
        // A null stream writes nothing and leaves any existing data file as it was.
        if(input == null){
            return;
        }
        byte[] bytes = new byte[4096];//每次读取的字节长度
        File file = new File(FilenameUtils.normalize(fileUrl));
        try(FileOutputStream out = new FileOutputStream(file)){
            // Each read fills up to 4096 bytes and only the count returned is written; for
            // example, a 10000-byte stream takes writes of 4096, 4096 and 1808.
            for(int index=-1; (index = input.read(bytes))!=-1;){
                out.write(bytes, 0, index);
            }
        } catch (IOException e) {
            throw new RuntimeException(Resources.getString("bos-util", "DiskCacheUtils_1")+ fileUrl + " msg="+e.getMessage(),e);
        }finally{
            try {
                if(input!= null){
                    // The caller's stream is always closed, even after a write failure, so callers
                    // must not reuse it.
                    input.close();
                }
            } catch (IOException e) {
                log.error(e.getMessage());
            }
        }
    }

    /**
     * 获取输入流
     * @param fileUrl
     * @return
     */
    private static InputStream getInputStream(String fileUrl){
        //检测文件路径的合法性
        fileUrl = FileUtils.checkFileUrl(fileUrl);
        // A path containing a relative segment makes this return null rather than throw.
        boolean isLegalPath = checkPath(fileUrl);
        if(!isLegalPath) return null;
        File file = new File(FilenameUtils.normalize(fileUrl));
        if(file.exists()){
            FileInputStream fis = null;
            try {
                // If the file disappears between the exists check and the open, the error is
                // logged and null is returned.
                fis = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                log.error(e.getMessage());
            }
            return fis;
        }
        // A missing key gives null, so callers of getData must check for null and close any stream
        // they get.
        return null;
    }
    
    /**
     * 读取系统变量diskcache.path的存储路径，如果目录不存在则自动创建
     * @return
     */
    private static String getDiskCachePath(){
        String diskCacheUrl = System.getProperty(diskCachePath);
        //检测路径合法性
        diskCacheUrl = FileUtils.checkFileUrl(diskCacheUrl);
        // An unset or empty property stops every cache operation with this exception.
        if(diskCacheUrl == null || diskCacheUrl.length()<=0){
            throw new RuntimeException(diskCachePath +Resources.getString("bos-util", "DiskCacheUtils_2"));
        }else{
            // The trailing slash makes the appended bucket number form a child directory, so
            // "/data/cache" becomes "/data/cache/98/".
            if(!diskCacheUrl.endsWith("/")){
              diskCacheUrl += "/";
            }
            File dir = new File(FilenameUtils.normalize(diskCacheUrl));
            if(!dir.exists()){
                dir.mkdirs();
            }
        }
        return diskCacheUrl;
    }

    /**
     * 开始清理超时缓存的任务
     */
    private static void startClearTimer(){
        //清理任务
        TimerTask task = new TimerTask() {
            // Every exception is caught inside run, because a TimerTask that throws ends the Timer
            // thread and would stop all later sweeps.
            @Override
            public void run() {
                try{
                    clearTimeoutKeys();
                }catch (Exception e){
                    log.error(e.getMessage());
                }
            }
        };

        // The timer thread is a daemon, and the schedule below first runs after 1000 ms and then
        // every 300000 ms.
        Timer timer = new Timer("DiskCache-cleaner", true);
        //5分钟执行一次
        timer.schedule(task, 1000, 300000);
    }

    /**
     * inputStream流转字符串
     * @param in
     * @return
     */
    private static String inputStreamToString(InputStream in){
        if(in == null){
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        byte[] byt = new byte[4096];
        try {
            // Each chunk is decoded with the platform default charset and appended, and the stream
            // is closed in the finally block.
            for(int i=0;(i=in.read(byt))!=-1;){
                stringBuilder.append(new String(byt, 0, i));
            }
        } catch (IOException e) {
            throw new RuntimeException(Resources.getString("bos-util", "DiskCacheUtils_3"), e);
        }finally{
            try {
                in.close();
            } catch (IOException e) {
                log.error(e.getMessage());
            }
        }
        return stringBuilder.toString();
    }
    
    /**
     * 非法路径检测
     * @param path
     * @return
     */
    private static boolean checkPath(String path) {
        boolean checkFlag = true;
        // The "./" test also catches every "../"; "~/" refuses home-relative paths. For example,
        // "/cache/12/a/./b.diskCache.data" is refused.
        if (path.contains("../") || path.contains("..\\") || path.contains("./") || path.contains("~/")) {
            log.error("The path is illegal! path:{}", path);
            checkFlag = false;
        }
        return checkFlag;
    }
}
