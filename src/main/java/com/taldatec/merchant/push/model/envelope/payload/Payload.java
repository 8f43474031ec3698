package com.taldatec.merchant.push.model.envelope.payload;

/***
 * Base type of an envelope payload.
 */
public class Payload {
}
