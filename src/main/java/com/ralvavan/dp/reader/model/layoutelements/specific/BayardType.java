/*
 * Names two publisher styles with raw codes 0 and 1, and decode maps an XML code back to a style.
 */
package com.ralvavan.dp.reader.model.layoutelements.specific;

import android.util.Log;

public enum BayardType
{
    JL(0),
    MPJL(1);

    private int _value;

    private BayardType(int value)
    {
        _value = value;
    }

    public int getRawValue()
    {
        return _value;
    }

    public static BayardType decode(int xmlCode)
    {
        BayardType value;
        switch (xmlCode)
        {
            case 1:
            {
                value = MPJL;
                break;
            }
            // Unknown codes are logged and then fall through into case 0, so decode(5) returns JL.
            default:
            {
                Log.d("PublisherStyle", "Couldn't determine style for xmlCode : " + xmlCode);
            }
            case 0:
            {
                value = JL;
                break;
            }
        }
        return value;
    }
}
