/*
 * Keeps an in-memory list of bookmark records mirrored into a greenDAO table, and stores each
 * bookmark's icon as a PNG file in the bookmark directory. A lazily created singleton loads all
 * rows ordered by id, then by date. Adds, removals and clears change the list at once and send the
 * database writes through the async session, an AsyncTask, or both. An add with an icon URL waits
 * for ImageLoader before the bookmark enters the list, and pendingUris blocks a second add of the
 * same URI meanwhile. Icon files are named after the URL host, so bookmarks on one host share one
 * file, and refreshIcons falls back to a default icon decoded from the resource set by
 * setIconResId.
 */
package com.baidu.vrbrowser.common.bookmarkmanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.baidu.vrbrowser.network.request.ImageLoader;
import com.baidu.vrbrowser.common.tsdownloadmanager.DownloadManager;
import com.baidu.vrbrowser.greendao.BookMarkInfo;
import com.baidu.vrbrowser.greendao.BookMarkInfoDao;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.ProcessUtils;
import com.baidu.vrbrowser.utils.constants.PathConstants;

import de.greenrobot.dao.async.AsyncSession;
import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BookMarkManager {
    /**
     * The session is fetched and lastId seeded to 1 before loadBookMarks fills the list. lastId
     * follows the loaded ids once refreshIcons runs or a bookmark without an icon URL is added.
     */
    private    BookMarkManager(){
        asyncSession = DownloadManager.getInstance().getAsyncSession();
        this.iconResId  = 0;
        this.lastId = 1L;
        loadBookMarks();
    }

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile BookMarkManager instance = null;
    private final AsyncSession asyncSession ;
    private List<BookMarkInfo> bookMarks = new ArrayList<BookMarkInfo>();
    /**
     * URIs whose add is waiting on an icon download. They are not in bookMarks yet, so the add
     * methods check this list as well to refuse duplicates.
     */
    private final List<String> pendingUris = new ArrayList<String>();
    /**
     * Resource id decoded into the default icon file. It stays 0 until setIconResId is called.
     */
    private int iconResId;
    /**
     * Highest id handed out so far. Icon-URL adds take ++lastId directly, while adds without one
     * go through nextId, which first raises it to the largest cached id.
     */
    private long lastId ;
    /**
     * Field initializers run before the constructor body, so this DAO is already set when the
     * constructor calls loadBookMarks.
     */
    private final BookMarkInfoDao bookMarkDao = DownloadManager.getInstance().getBookMarkInfoDao();


    public static BookMarkManager getInstance(){
        if (instance == null){
            synchronized (BookMarkManager.class){
                if (instance == null){
                    instance = new BookMarkManager();
                }
            }

        }

        return instance;
    }

    /**
     * resId must not be null, because it is unboxed into the int field. The new id only matters
     * when the default icon file is missing, since refreshIcons decodes it only then.
     */
    public void setIconResId(final Integer resId){
        iconResId = resId;
        refreshIcons();

    }

    public void refreshIcons(){
        // The default icon is decoded and written only once, under the name bookmarkdefaulticon in
        // the bookmark directory. A later change of iconResId does not replace an existing file.
        File iconFile =  new File(PathConstants.bookmarkDefaultIconPath);
        if (!iconFile.exists()){
            Bitmap bitmap = BitmapFactory.decodeResource(ProcessUtils.getAppContext().getResources(), iconResId);
            saveIconToFile(bitmap, "bookmarkdefaulticon");
        }
        // The list is loaded in ascending id order, so its last element's id is taken as the
        // highest. For example, loaded ids 1, 2 and 5 give lastId 5.
        if (bookMarks.size() != 0 && bookMarks.get(bookMarks.size() -1).getId() != null)
        {
            lastId = bookMarks.get(bookMarks.size() -1).getId();
        }

        for (int i = 0; i < bookMarks.size(); ++i){
            final BookMarkInfo bookNode = bookMarks.get(i);
            // A bookmark without an icon URL keeps its stored path unless that file has been
            // deleted.
            if (bookNode.getIconUrl() == null) {
                File path = new File(bookNode.getIconPath());
                if (!path.exists()) {
                    bookNode.setIconPath(PathConstants.bookmarkDefaultIconPath);
                }
            } else {

                // The icon file is named after the URL host, so for example any icon URL on
                // m.example.com maps to m.example.com.png, and an existing file is reused without
                // a download.
                boolean result = iconFileExists(bookNode.getIconUrl());
                if (!result) {//file does not exist

                    // The new path is set on the in-memory object only. Nothing in refreshIcons
                    // writes it back to the database.
                    ImageLoader.getInstance().loadImage(bookNode.getIconUrl(), new ImageLoader.ImageCallback<Bitmap>(){
                        @Override
                        public void onSuccess(Bitmap response) {

                            // saveIconToFile returns "" for a null bitmap and null when writing
                            // fails, so the path can end up empty or null.
                            String path = saveIconToFile(response, getIconFileName(bookNode.getIconUrl()));
                            bookNode.setIconPath(path);
                        }

                        @Override
                        public void onError(String error) {
                            super.onError(error);
                            bookNode.setIconPath(PathConstants.bookmarkDefaultIconPath);
                        }
                    });

                } else {//file exists
                    bookNode.setIconPath(getIconFilePath(getIconFileName(bookNode.getIconUrl())));
                }
            }
        }

    }

    /**
     * queryAllBookMarks returns null when there is no DAO, which leaves an empty list here.
     */
    private void loadBookMarks(){
        bookMarks = queryAllBookMarks();
        if (bookMarks == null){
            bookMarks = new ArrayList<BookMarkInfo>();
        }
    }

    public List<BookMarkInfo> getBookMarks() {
       // Returns the live cached list, so any change a caller makes to it also changes the
       // manager's state.
       return bookMarks;
    }

    public int getBookMarkCount() {
        return bookMarks.size();
    }

    /**
     * Returns a subList view backed by the cache. For a size of 5, (2, 10) gives elements 2 to 4
     * and (5, 7) gives null. An end below begin, or a negative begin, makes subList throw.
     */
    public List<BookMarkInfo> getBookMarkRange(int begin, int end){//get bookmarks begin to end-1
        return (bookMarks.size() > begin ? (bookMarks.size() > end ? bookMarks.subList(begin,end):bookMarks.subList(begin,bookMarks.size())):null);
    }


    /**
     * onError is a no-op by default, and no method here calls it.
     */
    public abstract static class BookMarkCallback{
        public void onError(String msg){}
        public abstract  void  onSuccess(BookMarkInfo bookInfo);
    }

    public enum Type{
        URL_TYPE(),
        DETAIL_PAGE_TYPE(),
        ITEM_TYPE_MAX();

        Type(){
        }
    }

    /**
     * Returns false with no change when the URI is already cached or its add is still waiting for
     * the icon. With an icon URL, the bookmark
     * is stored and cached only when the loader answers, and the callback gets onSuccess even if
     * the download fails. Without an icon URL, the id is taken from the highest known id at once.
     */
    public boolean addBookMarkWithCallback(final BookMarkInfo bookNode, final BookMarkCallback callback){
        if (containsUri(bookNode.getUri()) || pendingUris.contains(bookNode.getUri())){
            return false;
        }
        if (bookNode.getIconUrl() != null){

            // The id is reserved before the download starts, without the scan that nextId does.
            bookNode.setId(++lastId);
            pendingUris.add(bookNode.getUri());
            ImageLoader.getInstance().loadImage(bookNode.getIconUrl(), new ImageLoader.ImageCallback<Bitmap>(){
                @Override
                public void onSuccess(Bitmap response) {
                    String fileName = getIconFileName(bookNode.getIconUrl());
                    String path = saveIconToFile(response,fileName);
                    bookNode.setIconPath(path);
                    pendingUris.remove(bookNode.getUri());
                    // With isAsync false, the insert is queued on the async session straight from
                    // the loader callback instead of going through an AsyncTask first.
                    insertBookMark(bookNode, false);//write into database
                    bookMarks.add(bookNode);
                    if (callback != null)
                    {
                        callback.onSuccess(bookNode);
                    }
                }
                @Override
                public void onError(String error) {
                    super.onError(error);
                    bookNode.setIconPath(PathConstants.bookmarkDefaultIconPath);
                    pendingUris.remove(bookNode.getUri());
                    insertBookMark(bookNode, false);//write into database
                    bookMarks.add(bookNode);
                    if (callback != null)
                    {
                        callback.onSuccess(bookNode);
                    }
                }
            });
        } else {
            bookNode.setId(nextId());
            bookNode.setIconPath(PathConstants.bookmarkDefaultIconPath);
            insertBookMark(bookNode, true);//write into database
            bookMarks.add(bookNode);
            if (callback != null)
            {
                callback.onSuccess(bookNode);
            }
        }
        return true;
    }


    /**
     * Same duplicate checks and id rules as addBookMarkWithCallback, but with no callback, and
     * every insert goes through an AsyncTask. It returns true once the add has started, so with an
     * icon URL the bookmark is not yet in the list when the method returns.
     */
    public boolean addBookMark(final BookMarkInfo bookNode){
        if (containsUri(bookNode.getUri()) || pendingUris.contains(bookNode.getUri())){
            return false;
        }
        if (bookNode.getIconUrl() != null){//need download
             bookNode.setId(++lastId);
             pendingUris.add(bookNode.getUri());
            ImageLoader.getInstance().loadImage(bookNode.getIconUrl(), new ImageLoader.ImageCallback<Bitmap>(){
                @Override
                public void onSuccess(Bitmap response) {
                    String fileName = getIconFileName(bookNode.getIconUrl());
                    String path = saveIconToFile(response,fileName);
                    bookNode.setIconPath(path);
                    pendingUris.remove(bookNode.getUri());

                    // The bookmark joins the cache before the database insert is queued, so
                    // containsUri sees it right away.
                    bookMarks.add(bookNode);
                    insertBookMark(bookNode, true);//write into database
                }
                @Override
                public void onError(String error) {
                    super.onError(error);
                    bookNode.setIconPath(PathConstants.bookmarkDefaultIconPath);
                    pendingUris.remove(bookNode.getUri());
                    bookMarks.add(bookNode);
                    insertBookMark(bookNode, true);//write into database

                }
            });
        } else {
            bookNode.setId(nextId());
            bookNode.setIconPath(PathConstants.bookmarkDefaultIconPath);
            bookMarks.add(bookNode);
            //write into database
            insertBookMark(bookNode, true);
        }
        return true;
    }

    /**
     * An unknown or null id becomes an insert with the id cleared. The bookmark is not added to
     * bookMarks here, only written to the table.
     */
    public void saveBookMark(final BookMarkInfo bookNode){//update the database record
        if (bookNode.getId() == null || !containsId(bookNode.getId())){//not cached: insert into sqlite, otherwise update
            bookNode.setId(null);//let the database assign the id
            insertBookMark(bookNode, true);
        } else {
            updateBookMark(bookNode,true);
        }
    }

    /**
     * Bookmarks without an id have no row key to delete, so they are only dropped from the list.
     * Icon files stay on disk.
     */
    public void clearBookMarks(){//clear database, cache item
        for (BookMarkInfo bookNode : bookMarks ){
            if (bookNode.getId() != null){
                deleteFromDb(bookNode.getId(),true);
            }
        }
        bookMarks.clear();
    }

    /**
     * A null id matches the first cached bookmark whose id is also null. Such a bookmark is
     * removed from the list only, because there is no row key.
     */
    public void removeBookMark(final Long id){
        for (BookMarkInfo bookNode : bookMarks){
            if (id == null ? bookNode.getId() == null : id.equals(bookNode.getId())){
                String path = bookNode.getIconPath();
                // Icon files are named per host, so the file is kept while any other bookmark
                // still points to the same path.
                if (path != null && !path.equals(PathConstants.bookmarkDefaultIconPath) && !isIconPathShared(bookNode, path)){//default icon don't delete
                    FileHelper.deleteFile(path);
                }
                bookMarks.remove(bookNode);
                if (id != null){
                    deleteFromDb(id, true);
                }
                // Leaving the loop right after the removal keeps the for-each iterator from
                // advancing over the changed list, which would throw
                // ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * The owner is compared by identity, so only other objects in the list count as sharing the
     * path.
     */
    private boolean isIconPathShared(BookMarkInfo owner, String path){
        for (BookMarkInfo bookNode : bookMarks){
            if (bookNode != owner && path.equals(bookNode.getIconPath())){
                return true;
            }
        }
        return false;
    }

    /**
     * Raises lastId to the largest cached id, then adds one. For example, lastId 3 with cached ids
     * 1 and 7 returns 8.
     */
    private long nextId(){
        for (BookMarkInfo bookNode : bookMarks){
            if (bookNode.getId() != null && bookNode.getId() > lastId){
                lastId = bookNode.getId();
            }
        }
        return ++lastId;
    }

    private BookMarkInfo findById(Long id){
        for (BookMarkInfo bookNode : bookMarks){
            if (bookNode.getId() == id){
                return bookNode;
            }
        }
        return null;
    }

    /**
     * Looks only at the in-memory list. Pending adds and rows that exist only in the table are not
     * seen.
     */
    public boolean containsUri(String uri){//search from cache
        for (BookMarkInfo bookNode : bookMarks){
            if (bookNode.getUri().equals(uri)){
                return true;
            }
        }
        return false;
    }

    public boolean containsId(long id){//search from cache
        for (BookMarkInfo bookNode : bookMarks){
            if (bookNode.getId().equals(id)){
                return true;
            }
        }
        return false;
    }

    public BookMarkInfo findByUri(String uri){//search from cache
        for (BookMarkInfo bookNode : bookMarks){
            if (bookNode.getUri().equals(uri)){
                return bookNode;
            }
        }
        return null;
    }


    /**
     * With isAsync true, the same method runs again with false on AsyncTask's default serial
     * executor, so the session call moves off the caller's thread.
     */
    private void insertBookMark(final BookMarkInfo bookMark, boolean isAsync) {
        if (isAsync)
        {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    insertBookMark(bookMark,false);
                }
            });
        }
        else
        {
            asyncSession.insert(bookMark);
        }
    }

    private void updateBookMark(final BookMarkInfo bookMark, boolean isAsync) {
        if (isAsync)
        {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    updateBookMark(bookMark,false);
                }
            });
        }
        else
        {
            asyncSession.update(bookMark);
        }
    }
    /**
     * Reads straight from the table and bypasses the cached list.
     */
    private long countBookMarksInDb() {
        return bookMarkDao.count();
    }


    private BookMarkInfo loadFromDb(long key) {
        BookMarkInfo bookMark = bookMarkDao.load(key);
        return bookMark == null ? null : bookMark;
    }


    private List<BookMarkInfo> queryByUri(String url) {
        final QueryBuilder<BookMarkInfo> qb = bookMarkDao.queryBuilder();
        List<BookMarkInfo> bookMarkList =  qb.where(BookMarkInfoDao.Properties.Uri.eq(url)).list();
        return bookMarkList;
    }

    /**
     * Deletes through the DAO directly instead of the async session, so the async path relies on
     * AsyncTask alone to leave the caller's thread.
     */
    private void deleteFromDb(final long key , boolean isAsync) {
        if (isAsync){
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    deleteFromDb(key,false);
                }
            });
        }else{
            bookMarkDao.deleteByKey(key);
        }
    }


    /**
     * The result is copied into a new ArrayList so that the cache can be changed freely.
     */
    private List<BookMarkInfo> queryAllBookMarks() {
        if (bookMarkDao == null) return null;
        final QueryBuilder<BookMarkInfo> qb = bookMarkDao.queryBuilder();
        List<BookMarkInfo> bookMarkList ;
        qb.orderAsc(BookMarkInfoDao.Properties.Id).orderAsc(BookMarkInfoDao.Properties.Date);
        bookMarkList = new ArrayList<BookMarkInfo>(qb.list());
        return bookMarkList;

    }
    /**
     * Returns "" when the string does not parse as a URL. Otherwise it returns the host followed
     * by .png, and this name is what lets bookmarks on one host share a file.
     */
    private String getIconFileName(String fileName){
        URL urlObj = null;
        try {
            urlObj = new URL(fileName);
        } catch(Exception e) {
        }

        if (urlObj == null) {
            return "";
        }
        return urlObj.getHost() + ".png";
    }

    private String getIconFilePath(String fileName){
        File appDir = new File(PathConstants.bookmarkDir.getAbsolutePath());
        File file = new File(appDir,fileName);
        return file.getAbsolutePath();
    }

    /**
     * As a side effect, this creates the bookmark directory if it is missing.
     */
    private boolean iconFileExists(String bmpUrl){
        if( bmpUrl != null) {
            File appDir = new File(PathConstants.bookmarkDir.getAbsolutePath());
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            String fileName = getIconFileName(bmpUrl);
            //icon files are named after the url's host
            if (fileName != null && fileName.length() != 0) {
                File file = new File(appDir, fileName);
                if (file.exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns "" for a null bitmap, null on a write error, and the file path on success. A file
     * with the same name is overwritten.
     */
    private String saveIconToFile(Bitmap bmp, String fileName) {
        if(bmp == null) {
            return "";
        }
        String filePath ;
        // An empty name, as getIconFileName gives for an unparsable URL, is replaced by the
        // current millisecond time plus .png.
        if (fileName == null || fileName.length() == 0) {
            long millis = System.currentTimeMillis();
            fileName = String.valueOf(millis) + ".png";
        }
        ProcessUtils.getAppContext();
        File appDir = new File(PathConstants.bookmarkDir.getAbsolutePath());
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        filePath = file.getPath();
        return filePath;
    }


}
