/*
 * Holds a real name, an sfz_no string and an integer verification code. It has getters and
 * setters, plus four checks that each map one code to a state.
 */
package com.cyrotec.app.mass.apiEntity;

import java.io.Serializable;

public class IdentityVerifyEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String realName = "";
    private String sfz_no = "";
    /**
     * Known codes: -1 not verified, 1 in progress, 2 succeeded, 3 failed. The default 0, or any
     * other value, makes all four checks return false.
     */
    private int idVerifyCode;

    public IdentityVerifyEntity() {

    }

    /**
     * sfz_no keeps its empty-string default with this constructor.
     */
    public IdentityVerifyEntity(String realName, int idVerifyCode) {
        this.realName = realName;
        this.idVerifyCode = idVerifyCode;
    }

    public String getSfz_no() {
        return sfz_no;
    }

    public void setSfz_no(String sfzno) {
        this.sfz_no = sfzno;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public int getIdVerifyCode() {
        return idVerifyCode;
    }

    public void setIdVerifyCode(int idVerifyCode) {
        this.idVerifyCode = idVerifyCode;
    }

    public boolean isNoVerify() {
        return idVerifyCode == -1;
    }

    public boolean isVerifyIng() {
        return idVerifyCode == 1;
    }


    public boolean isVerifySuccess() {
        return idVerifyCode == 2;
    }

    public boolean isVerifyError() {
        return idVerifyCode == 3;
    }
}
