package com.lansosdk.aex;

/**
 * An entry of a template's asset list.
 */
public class Asset {
}
