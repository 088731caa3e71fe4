/*
 * Result codes for an operation: connection error, success, failure or warning.
 */
package com.welrimex.ST_opamps.model;

public enum ResponseCode {
    ERR_CONNEXION,
    OK,
    FAILED,
    WARNING
}
