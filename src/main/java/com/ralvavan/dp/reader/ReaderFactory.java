/*
 * Decides which player or reader activity should open a document directory and builds the Intent
 * that launches it. start resolves the reader type on a new background thread through
 * getReaderForDocumentPathSynchronous, which looks for document or comic info files and, for
 * comics, parses the listed device types. The chosen reader then sets the target activity and path
 * extras on one shared Intent, which also carries any extras added earlier through the putExtra
 * methods, and the Intent is handed to the caller's listener. Failures in the lookup reach the
 * listener's exception callback instead.
 */
package com.ralvavan.dp.reader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.ralvavan.dp.reader.engine.DocumentHistoryEntry;
import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.playeranime.MainPlayerGL;
import com.ralvavan.playerscreen.PlayerScreenActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Factory used to get the reader appropriate to open the document that is at the specified path.
 */
public class ReaderFactory extends IReaderFactory
{
    /** The context calling the factory. */
    private Context _context;

    /** The extras to put in the intent. */
    private Bundle _extras;

    /** The intent to start. */
    private Intent _intent;

    /** The path. */
    private String _docPath;

    /**
     * Creates new instance of this object.
     * 
     * @param context The context calling the factory
     * @param docPath The path of the document to open
     */
    public ReaderFactory(Context context, String docPath)
    {
        // One Intent per factory: every putExtra call and the start callback write into it, so
        // extras must be added before start hands it to the listener.
        _intent = new Intent();
        _context = context;
        _docPath = docPath;
        _extras = new Bundle();
    }

    /**
     * Method called in order to get the type of document in background.
     * 
     * @param context Some context
     * @param docPath The document path
     * @param listener The listener
     */
    @Override
    public void getReaderForDocumentPath(final Context context, final String docPath,
            final EventsListener<Reader> listener)
    {
        // The lookup runs on a new thread each call, and both listener callbacks are invoked on
        // that thread, not the caller's.
        Thread thread = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    // The synchronous result, or any exception it throws, including the
                    // missing-file errors, goes to the listener.
                    listener.onDocTypeDetermined(getReaderForDocumentPathSynchronous(context, docPath));
                }
                catch (Exception e)
                {
                    listener.onDocTypeDeterminationException(e);
                }
            }
        });
        thread.start();
    }

    /**
     * Method called in order to get prepared an Intent and start it.
     * 
     * @param listener TheListener
     */
    @Override
    public void start(final EventsListener<Intent> listener)
    {
        getReaderForDocumentPath(_context, _docPath, new EventsListener<Reader>()
        {

            @Override
            public void onDocTypeDetermined(Reader reader)
            {
                onReaderResolved(reader);
            }

            /**
             * Called when reader is resolved.
             * 
             * @param readerResolved the resolved reader
             */
            public void onReaderResolved(Reader readerResolved)
            {
                // A null reader skips the switch, so the listener still receives the Intent,
                // without a target class.
                if (readerResolved != null)
                {
                    switch (readerResolved)
                    {
                        // Both comic players receive the path under AvePath plus a fixed user id.
                        case COMICS_SCREEN:
                            _intent.setClass(_context, PlayerScreenActivity.class);
                            _intent.putExtra("AvePath", _docPath);
                            _intent.putExtra("UserID", "reader@publisher.example");
                            break;
                        case COMICS_ANIME:
                            _intent.setClass(_context, MainPlayerGL.class);
                            _intent.putExtra("AvePath", _docPath);
                            _intent.putExtra("UserID", "reader@publisher.example");
                            break;
                        case MAGAZINES:
                        {
                            // The magazine activity is resolved by name at run time; if the class
                            // is missing the exception is swallowed and the Intent keeps no target
                            // class.
                            String activityName = "com.ralvavan.dp.reader.ReaderActivity";
                            try
                            {
                                _intent.setClass(_context, Class.forName(activityName));
                            }
                            catch (Exception e)
                            {

                            }

                            _intent.putExtra("ExtraDocumentPath", _docPath);
                            break;
                        }
                        default:
                            break;
                    }

                    _intent.putExtras(_extras);

                }

                listener.onDocTypeDetermined(_intent);
            }

            @Override
            public void onDocTypeDeterminationException(Exception exception)
            {
                // Lookup failures pass straight to the caller's listener without touching the
                // Intent.
                listener.onDocTypeDeterminationException(exception);
            }
        });
    }

    @Override
    protected Reader getReaderForDocumentPathSynchronous(Context context, String docPath) throws Exception
    {
        // COMICS_ANIME is the fallback when a comic info file lists devices other than a single
        // Screen.
        Reader readerToUse = Reader.COMICS_ANIME;
        // The document must be a directory; a missing path or a plain file is rejected with
        // IllegalArgumentException and a localized message.
        File docFile = new File(docPath);
        // Check that the file exists
        if (!docFile.exists() || !docFile.isDirectory())
        {
            throw new IllegalArgumentException(context
                    .getString(AppResources.string.afdpreaderengine_fatal_error_cant_find_document));
        }
        else if (new File(docPath, "documentInfo.proj").exists())
        {
            // A documentInfo file in either format marks a magazine; the .proj name is checked
            // before .xml.
            readerToUse = Reader.MAGAZINES;
        }
        else if (new File(docPath, "documentInfo.xml").exists())
        {
            readerToUse = Reader.MAGAZINES;
        }
        else
        {
            // For comics, comicInfo.proj is preferred over comicInfo.xml; with neither,
            // FileNotFoundException is thrown.
            File infoFile = new File(docPath, "comicInfo.proj");
            if (!infoFile.exists())
            {
                infoFile = new File(docPath, "comicInfo.xml");
                if (!infoFile.exists())
                {
                    throw new FileNotFoundException(context
                            .getString(AppResources.string.afdpreaderengine_fatal_error_cant_parse_document));
                }
            }

            // Read it
            DevicesXmlHandler handler = new DevicesXmlHandler();
            try
            {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                // Namespace awareness makes SAX fill localName, which DevicesXmlHandler matches
                // on.
                spf.setNamespaceAware(true);
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                // Do not resolve external entities
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                xr.setContentHandler(handler);
                xr.parse(new InputSource("file://" + infoFile.getAbsolutePath()));
            }
            catch (Exception e)
            {
                // Parse errors are only printed: whatever device types were read before the error
                // are still used below, so a file that fails before any device yields
                // COMICS_SCREEN.
                e.printStackTrace();
            }
            // Filter result
            if (handler.getDeviceTypes().size() == 0)
            {
                // No device, or exactly one device of type Screen, selects COMICS_SCREEN; for
                // example Screen plus another type gives two entries and keeps COMICS_ANIME.
                readerToUse = Reader.COMICS_SCREEN;
            }
            if (handler.getDeviceTypes().size() == 1 && handler.getDeviceTypes().get(0).equals("Screen"))
            {
                readerToUse = Reader.COMICS_SCREEN;
            }
        }
        return readerToUse;
    }

    @Override
    public void putExtraDebug(String sLogFile)
    {
        // These setters write straight into the shared Intent, so they take effect only if called
        // before start's listener uses it; a later extra with the same key replaces an earlier
        // one.
        _intent.putExtra("ExtraOptionLogEnable", true);
        _intent.putExtra("ExtraOptionLogFile", sLogFile);
    }

    @Override
    public void putExtraLocation(ReaderLocation readerLocation)
    {
        _intent.putExtra("readerLocation", readerLocation);
    }

    @Override
    public void putExtraIntegrityInfo(String androidHash, String issueID)
    {
        _intent.putExtra("ExtraAndroidHash", androidHash);
        _intent.putExtra("ExtraIssueID", issueID);
    }

    @Override
    public void putExtraHistoryEntry(DocumentHistoryEntry documentHistoryEntry)
    {
        _intent.putExtra("ExtraHistoryEntry", documentHistoryEntry);

    }

    @Override
    public void putExtra(String name, String value)
    {
        _intent.putExtra(name, value);
    }

    @Override
    public void putExtra(String name, boolean value)
    {
        _intent.putExtra(name, value);
    }

    @Override
    public void putExtra(String name, long value)
    {
        _intent.putExtra(name, value);
    }

    @Override
    public void putExtra(String name, int value)
    {
        _intent.putExtra(name, value);
    }

    @Override
    public void putExtra(String name, double value)
    {
        _intent.putExtra(name, value);
    }

    @Override
    public void putExtra(String name, Serializable value)
    {
        _intent.putExtra(name, value);
    }

    @Override
    public void putExtra(String name, Parcelable value)
    {
        _intent.putExtra(name, value);
    }

    /**
     * Collects the device types listed in a comic info XML file.
     */
    private static class DevicesXmlHandler extends DefaultHandler
    {
        /** if parser is inside "devices" element. */
        private boolean insideDevices;

        /** The list of devices. */
        private List<String> deviceTypes = new ArrayList<String>();

        public DevicesXmlHandler()
        {
        }

        /**
         * Get the list of types of devices found in the XML file.
         * 
         * @return The list of types. Strings like Screen.
         */
        public List<String> getDeviceTypes()
        {
            // Returns the live list, not a copy, filled in document order.
            return deviceTypes;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
        {
            // insideDevices turns true at a devices element and false at its end, so device
            // elements are collected only inside it, at any depth; a device without a type
            // attribute is skipped.
            if (localName.equals("devices"))
            {
                insideDevices = true;
            }
            else if (insideDevices)
            {
                if (localName.equals("device"))
                {
                    if (attributes.getValue("type") != null)
                    {
                        deviceTypes.add(attributes.getValue("type"));
                    }
                }
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException
        {
            if (localName.equals("devices"))
            {
                insideDevices = false;
            }
        }
    }
}
