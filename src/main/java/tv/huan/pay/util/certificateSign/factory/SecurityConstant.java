/*
 * Holds a public and a private key as static strings, plus two name strings for those keys, all
 * shared as class-level constants.
 */
package tv.huan.pay.util.certificateSign.factory;

public class SecurityConstant {
 
       /**
        * These fields are static but not final, so any code can reassign them and every later
        * reader sees the new value.
        */
       public static String PUBLICKEY_STRING="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCPTze_gb7j-W61hCLPfcfA4QhMRgsDRdytOFdmQHdNlPOjf_Bm3sw9qZjYOt50BDv1N_W5s-R8ZmS_t3_U2vMGogsQrUBu_2froHGApXZrRJ3IcK955_LLjFuOPI0rLM_mEUDYjWG3yrA2AACPWpfnvpsfDE2sgmxBYtRMtkwPiwIDAQAB";
       public static String PRIVATEKEY_STRING="PRIVATE_KEY_PLACEHOLDER";
     
       /**
        * Each value is its field name in lower case.
        */
       public static String SECURITY_PUBLICKEY="security_publickey";
       public static String SECURITY_PRIVATEKEY="security_privatekey";
}
