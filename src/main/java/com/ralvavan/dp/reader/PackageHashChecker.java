/*
 * Checks in the background whether a document package directory matches an expected hash and
 * reports the outcome to a listener on completion. doInBackground runs checkHash, which builds two
 * digests over the directory's files, one from per-file hashes in sorted file order and one from
 * the same hashes sorted, and mixes each with the application package name and an identifier
 * before comparing it with expectedHash. onPostExecute passes the result through handleResult to
 * the listener.
 */
package com.ralvavan.dp.reader;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralvavan.utils.FileUtils;
import com.ralvavan.utils.crypto.CryptoUtils;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.crypto.MD5;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;

final class PackageHashChecker extends AsyncTask<Void, Void, Boolean>
{

    /**
     * Files with these extensions are hashed whole; every other file contributes only its first 40
     * KB.
     */
    private static final List<String> hashedExtensions = new ArrayList<String>(Arrays.asList(".proj", ".xml"));

    private HashCheckListener listener;
    private Context context;
    private String directory;
    private String identifier;
    private String expectedHash;

    public PackageHashChecker(Context context, HashCheckListener listener, String directory, String identifier,
            String expectedHash)
    {
        this.context = context;
        this.listener = listener;
        this.directory = directory;
        this.identifier = identifier;
        this.expectedHash = expectedHash;
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        return checkHash(params);
    }

    /**
     * Check hash depending of the expectedHash return.
     * 
     * @param params unused
     */
    protected Boolean checkHash(Void... params)
    {
        // The check succeeds if either directory digest matches; an empty expected hash never
        // matches, and a null one fails the equals test first, so the length check is never
        // reached.
        boolean result = false;
        // Files excluded from the hash
        List<String> filetIgnoredList = new ArrayList<String>();
        // Compared with each file's name only, so a file with one of these names is skipped in any
        // listed folder.
        filetIgnoredList.add(".nomedia");
        filetIgnoredList.add(".readerpersistence");
        // If the path is not a directory or reading fails, the list is empty and the result stays
        // false.
        for (String pathHash : computeDirectoryHashes(this.directory, filetIgnoredList))
        {
            String currentHash = computeHash(context, identifier, pathHash);
            if (currentHash.equals(expectedHash) && expectedHash.length() > 0)
            {
                result = true;
            }
            else
            {
                result = false;
            }
            if (result)
            {
                break;
            }
        }
        return result;
    }

    /**
     * Compute the hashes of the directory content.
     * <ol>
     * <li>Compute MD5 of each file</li>
     * <li>MD5 of the file hashes appended in file order</li>
     * <li>MD5 of the file hashes appended after sorting them</li>
     * </ol>
     * 
     * @param path the directory path
     * @return the two hashes
     */
    private List<String> computeDirectoryHashes(String path, List<String> filetIgnoredList)
    {
        List<String> list = new ArrayList<String>();
        List<String> hashArray = new ArrayList<String>();
        File directory = new File(path);
        // Shared 40 KB buffer reused for every large file, so each large file's bytes overwrite
        // the previous one's.
        byte[] buf = new byte[40 * 1024];
        try
        {
            if (directory.isDirectory())
            {
                List<File> files = FileUtils.listFiles(directory, null, new FileFilter()
                {
                    @Override
                    public boolean accept(File pathname)
                    {
                        // The filter accepts only directories whose name does not start with a
                        // dot.
                        return (pathname.isDirectory() && !pathname.getName().startsWith("."));
                    }
                }, true);
                // Sort files
                Collections.sort(files);
                // Compute hash
                StringBuilder sb = new StringBuilder();
                // all collects per-file hashes in sorted file order; hashArray collects the same
                // hashes to be sorted separately.
                StringBuilder all = new StringBuilder();
                for (File file : files)
                {
                    if (null != filetIgnoredList && filetIgnoredList.contains(file.getName()))
                    {
                        continue;
                    }
                    sb.setLength(0);
                    InputStream in = null;
                    try
                    {
                        InputStreamFactory inputStreamFactory = InputStreamFactory.getInstance();
                        in = inputStreamFactory.createInputStream(file.getAbsolutePath());
                        byte[] data;
                        if (hashedExtensions.contains(FileUtils.getExtension(file)))
                        {
                            data = new byte[(int) file.length()];
                            IOUtils.read(in, data);
                        }
                        else
                        {
                            // Files with other extensions that are under 40 KB get an array of
                            // their exact length; a file of 40 KB or more reuses buf, so a 100 KB
                            // file is hashed from its first 40960 bytes.
                            int length = Math.min((int) file.length(), 40 * 1024);
                            if (length < 40 * 1024)
                            {
                                data = new byte[length];
                            }
                            else
                            {
                                data = buf;
                            }
                            IOUtils.read(in, data);
                        }
                        // sb is cleared for each file, so it holds just this file's MD5 string.
                        sb.append(CryptoUtils.md5(data));
                        all.append(sb.toString());
                        hashArray.add(sb.toString());
                    }
                    finally
                    {
                        // Close stream
                        IOUtils.closeQuietly(in);
                    }
                }
                // Sorting the hash strings gives a digest that ignores file order; both digests
                // are MD5 of the concatenated per-file hashes.
                Collections.sort(hashArray);
                StringBuilder finalBuilder = new StringBuilder();
                for (String s : hashArray)
                {
                    finalBuilder.append(s);
                }
                list.add(MD5.getHashString(all.toString()));
                list.add(MD5.getHashString(finalBuilder.toString()));
            }
        }
        catch (IOException e)
        {
            Log.e("Manifest", "Error when create Package hash : " + e.getMessage());
        }
        return list;
    }

    /**
     * Compute the final hash base on the identifier.
     * 
     * @param context The application context
     * @param identifier The identifier key
     * @return The MD5 hash
     */
    private String computeHash(Context context, String identifier, String path)
    {
        // Concatenates package name, identifier and directory digest before hashing, so the same
        // directory yields different values for different apps or identifiers.
        String hashName = context.getPackageName() + identifier + path;
        return MD5.getHashString(hashName);
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        handleResult(result);
    }

    protected void handleResult(Boolean result)
    {
        // Calls the base onPostExecute before notifying; the listener is optional.
        super.onPostExecute(result);
        notifyListener(result.booleanValue());
    }

    /**
     * Notify the listener of the check result.
     * 
     * @param result true if a hash matched
     */
    public void notifyListener(boolean result)
    {
        if (listener != null)
        {
            listener.onHashChecked(result);
        }
    }

    /**
     * HashCheckListener event listener.
     */
    public interface HashCheckListener
    {
        /**
         * Called when the hash is checked.
         * 
         * @param digestMatching true if a hash matched
         */
        public void onHashChecked(boolean digestMatching);
    }
}
