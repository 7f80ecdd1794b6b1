/*
 * SET_COUNTRY_CODE message carrying the code string as a Serializable payload. from casts it back,
 * and a bundle without the key gives null.
 */
package com.veltator.uwb.vendorservice.messages;

import android.os.Message;

public class SetCountryCodeMessage extends SerializableMessage<String> {

    public static SetCountryCodeMessage from(Message msg) {
        return new SetCountryCodeMessage((String) extractPayload(msg));
    }

    public SetCountryCodeMessage(String countryCode) {
        super(countryCode);
    }

    @Override
    public int getMessageType() {
        return CccMessages.SET_COUNTRY_CODE;
    }
}
