/*
 * Holds bank account details: an id, name, branch, account, sn and receiver name. It has getters
 * and setters, value-based equals and hashCode over all six fields, and Parcelable support.
 * writeToParcel and CREATOR.createFromParcel use the same field order, so an instance sent through
 * a Parcel comes back equal to the original.
 */
package com.cyrotec.app.mass.apiEntity;

import android.os.Parcel;
import android.os.Parcelable;

public class YmtPaymentBankInfoEntity implements Parcelable {

    private int bank_id;
    /**
     * String fields start empty, but the setters accept null, so equals and hashCode guard each
     * string against null.
     */
    private String bank_name = "";
    private String bank_branch = "";
    private String bank_account = "";
    private String bank_sn = "";
    private String receiver_name = "";

    public int getBank_id() {
        return bank_id;
    }

    public String getBank_sn() {
        return bank_sn;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getBank_branch() {
        return bank_branch;
    }

    public String getBank_account() {
        return bank_account;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    @Override
    public int hashCode() {
        // Standard 31-based hash over the same six fields equals checks. With every field at its
        // default, each term adds 0 (id 0, "".hashCode() is 0), so the result is 31^6 = 887503681.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((bank_account == null) ? 0 : bank_account.hashCode());
        result = prime * result + ((bank_branch == null) ? 0 : bank_branch.hashCode());
        result = prime * result + bank_id;
        result = prime * result + ((bank_name == null) ? 0 : bank_name.hashCode());
        result = prime * result + ((bank_sn == null) ? 0 : bank_sn.hashCode());
        result = prime * result + ((receiver_name == null) ? 0 : receiver_name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing getClass means instances of a subclass never equal instances of this class.
        if (getClass() != obj.getClass())
            return false;
        YmtPaymentBankInfoEntity other = (YmtPaymentBankInfoEntity) obj;
        // For each string, two nulls count as equal; otherwise String.equals decides, so an empty
        // string and null differ even though both hash to 0.
        if (bank_account == null) {
            if (other.bank_account != null)
                return false;
        } else if (!bank_account.equals(other.bank_account))
            return false;
        if (bank_branch == null) {
            if (other.bank_branch != null)
                return false;
        } else if (!bank_branch.equals(other.bank_branch))
            return false;
        // The id is compared directly. Fields are checked one by one, returning false at the first
        // mismatch.
        if (bank_id != other.bank_id)
            return false;
        if (bank_name == null) {
            if (other.bank_name != null)
                return false;
        } else if (!bank_name.equals(other.bank_name))
            return false;
        if (bank_sn == null) {
            if (other.bank_sn != null)
                return false;
        } else if (!bank_sn.equals(other.bank_sn))
            return false;
        if (receiver_name == null) {
            if (other.receiver_name != null)
                return false;
        } else if (!receiver_name.equals(other.receiver_name))
            return false;
        return true;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is id, name, branch, account, sn, receiver name. createFromParcel must read in
        // exactly this order, or values land in the wrong fields.
        dest.writeInt(bank_id);
        dest.writeString(bank_name);
        dest.writeString(bank_branch);
        dest.writeString(bank_account);
        dest.writeString(bank_sn);
        dest.writeString(receiver_name);
    }

    /**
     * CREATOR builds each instance through this no-argument constructor, then fills it with
     * setters.
     */
    public YmtPaymentBankInfoEntity() {
    }

    public void setBank_id(int bank_id) {
        this.bank_id = bank_id;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public void setBank_branch(String bank_branch) {
        this.bank_branch = bank_branch;
    }

    public void setBank_account(String bank_account) {
        this.bank_account = bank_account;
    }

    public void setBank_sn(String bank_sn) {
        this.bank_sn = bank_sn;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }

    /**
     * Android looks up this static CREATOR to rebuild objects. Each of the six fields is
     * overwritten from the parcel in write order, so none of the defaults survive.
     */
    public static final Creator<YmtPaymentBankInfoEntity> CREATOR = new Creator<YmtPaymentBankInfoEntity>() {
        @Override
        public YmtPaymentBankInfoEntity createFromParcel(Parcel source) {
            YmtPaymentBankInfoEntity bankInfoEntity = new YmtPaymentBankInfoEntity();
            bankInfoEntity.setBank_id(source.readInt());
            bankInfoEntity.setBank_name(source.readString());
            bankInfoEntity.setBank_branch(source.readString());
            bankInfoEntity.setBank_account(source.readString());
            bankInfoEntity.setBank_sn(source.readString());
            bankInfoEntity.setReceiver_name(source.readString());
            return bankInfoEntity;
        }

        @Override
        public YmtPaymentBankInfoEntity[] newArray(int size) {
            // Only allocates the array; its elements stay null.
            return new YmtPaymentBankInfoEntity[size];
        }
    };
}
