// Stand-in for Getui's GTTransmitMessage (com.igexin.sdk.message): a pass-through push payload.
package com.igexin.sdk.message;

public class GTTransmitMessage {

    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
