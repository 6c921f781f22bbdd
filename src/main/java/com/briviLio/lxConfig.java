/*
 * Fixed folder names for photos, recordings and maps, plus the firmware file name.
 */
package com.briviLio;

/**
 * 系统配置
 */

@SuppressWarnings({"WeakerAccess", "unused"})
public class lxConfig {
    public static final String ePhotoFolder = "FldPro PIC";
    public static final String eRecordFolder = "FldPro REC";
    public static final String eMapFolder = "Map"; //地图

    public static final String FirmwareName = "JL_ACSFC_pk.bfu";
}
