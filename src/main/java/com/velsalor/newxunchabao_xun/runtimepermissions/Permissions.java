package com.velsalor.newxunchabao_xun.runtimepermissions;

/**
 * Three outcomes a permission lookup can report.
 */
enum Permissions {
    GRANTED,     // permission has been granted
    DENIED,      // permission was denied
    NOT_FOUND
}
