package com.ixvemex.adapter;

/**
 * Only the type of SecuritySelectTypeActivity's unused field lstadapter; nothing creates one.
 */
public class SecuritySelectTypeAdapter {

}
