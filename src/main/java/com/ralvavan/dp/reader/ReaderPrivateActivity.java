package com.ralvavan.dp.reader;

/**
 * Reader activity that accepts the document without checking the package hash.
 */
public final class ReaderPrivateActivity extends ReaderActivity
{
    public ReaderPrivateActivity()
    {
    }

    @Override
    public void checkIntegrety()
    {
        // Skips the hash check and accepts any document path; only a missing path is reported as
        // fatal.
        if (_extraDocumentPath != null)
        {
            onHashChecked(true);
        }
        else
        {
            showFatalErrorDialog(getString(AppResources.string.afdpreader_fatal_error_missing_path));
        }
    }
}
