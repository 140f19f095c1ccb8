package com.calbevex.alipay;

/**
 * Configuration for running sample code.
 *
 */
public class PartnerConfig {
    /**
     * 支付宝公钥 
     */
    public static final String RSA_ALIPAY_PUBLIC="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDQKGZxOliyb5LKNpBRvkffmfpwx3TVnJS1TDqwIlKTklvaPqepmhw3dg5kiAPIkZEurIP2kzlmtPKgg3yMTFMcRrsxjPj9FhUDiAkOIw+3FlR4x73K "+"CD2TogZRAPvyh9tvHDX6d/Ete3zMG5SI2HHDeplKxkVirFsAHSId94GaywIDAQAB";
    /**
     * 支付引擎插件  
     */
    public static final String ALIPAY_PLUGIN_NAME="alipay_plugin_20120428msp.apk";
}
