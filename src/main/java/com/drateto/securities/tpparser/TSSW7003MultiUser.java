/*
 * Handles a login telegram that may cover several users. The user line and account lines are split
 * into one UserInfo per distinct account ID. When UserGroup slot 0 is still empty, those users
 * fill the slots from 0 and the remaining telegram lines go to parseTelegram2.
 * rebuildAccountStorage then snapshots each account's hidden flag, clears the two stored records
 * and has applyHiddenFlags rebuild them through updateHiddenRecord and appendAccountSequence. The
 * hidden record is keyed through the user at slot 0, and parseText reaches the rebuild only with
 * that slot filled.
 */
package com.drateto.securities.tpparser;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPParameters;

import app.prefs2.FileStorage;
import app.util.CertificateUtils;

import java.util.List;

public class TSSW7003MultiUser extends W7003 {
  /**
   * Appends one "type+bid+ac;" entry to the stored account sequence, so after a rebuild it lists
   * matched accounts in the order applyHiddenFlags visits them, e.g. "S1234567;F1237654;".
   * Removing "null" drops the text a null part yields when concatenated, but it removes that
   * substring anywhere in the record.
   */
  private void appendAccountSequence(String type, String bid, String ac, Context context) {
    StringBuffer accountParams=new StringBuffer();
    byte[] accountSequence=CertificateUtils.loadCertBytes(context, "TSSAccountSequence");
    if(accountSequence!=null) {
      accountParams.append(FileStorage.decodeUtf8TrimmedRange(accountSequence, 0, accountSequence.length));
    }
    accountParams.append(type).append(bid).append(ac).append(";");
    CertificateUtils.saveCertData(context, "TSSAccountSequence", FileStorage.getUtf8Bytes(accountParams.toString().replace("null", "")));
  }

  /**
   * Matches each snapshot row against every account of the same type in the UserGroup by ID, bid
   * and ac. On a match, Y adds it to the hidden record, N removes it and anything else leaves the
   * record alone; the match is then appended to the sequence and the flag copied onto the account.
   */
  private void applyHiddenFlags(int accountType, String[][] hiddenInfo, Context context) {
    List<UserDetailInfo> accounts=UserGroup.getInstance().getDetailsByType(context, accountType);
    for(int i=0; i<hiddenInfo.length; i++) {
      for(int j=0; j<accounts.size(); j++) {
        UserDetailInfo account=accounts.get(j);
        // Recovers bid and ac from the "bid-ac name" label: for "123-4567 Amy" and an account
        // named "Amy", removing " Amy" leaves "123-4567", so bid is "123" and ac "4567". With
        // another account's name, the name stays in ac and the match fails.
        String bid=hiddenInfo[i][0].split("-")[0];
        String ac=hiddenInfo[i][0].replace(" "+account.getMaskedName(), "").split("-")[1];
        String id=hiddenInfo[i][1];
        if(account.getId().equals(id)&&account.getBid().equals(bid)&&account.getAc().equals(ac)) {
          if(hiddenInfo[i][2].contains("Y")) {
            updateHiddenRecord(true, account.getType(), bid, ac, context);
          } else if(hiddenInfo[i][2].contains("N")) {
            updateHiddenRecord(false, account.getType(), bid, ac, context);
          }
          appendAccountSequence(account.getType(), bid, ac, context);
          account.setHidden(hiddenInfo[i][2]);
        }
      }
    }
  }

  /**
   * Takes the label, ID and hidden flag of the given group's accounts for types 0 to 3, then
   * clears the hidden record and the account sequence so that the Y rows rebuild the hidden record
   * from empty.
   */
  private void rebuildAccountStorage(Context context, UserInfo group) {
    String[][][] hiddenInfo=new String[4][][];
    for(int i=0; i<4; i++) {
      List<UserDetailInfo> details=group.getAccountList(i);
      hiddenInfo[i]=new String[details.size()][3];
      for(int j=0; j<hiddenInfo[i].length; j++) {
        hiddenInfo[i][j][0]=details.get(j).getBid()+"-"+details.get(j).getAc()+" "+details.get(j).getMaskedName();
        hiddenInfo[i][j][1]=details.get(j).getId();
        hiddenInfo[i][j][2]=details.get(j).getHidden();
      }
    }
    String maskedPersonalId=UserGroup.getInstance().getUserAt(0).getMaskedPersonalId();
    CertificateUtils.clearCertData(context, "TSS"+maskedPersonalId+"AccountHidden");
    CertificateUtils.clearCertData(context, "TSSAccountSequence");
    for(int i=0; i<4; i++) {
      // After the first loop no type array is null, so only the length test skips types with no
      // accounts.
      if(hiddenInfo[i]!=null&&hiddenInfo[i].length>0) {
        applyHiddenFlags(i, hiddenInfo[i], context);
      }
    }
  }

  /**
   * Keeps the hidden record as comma-terminated "type+bid+ac" entries. Hiding appends, e.g.
   * "S1,S2," plus S3 gives "S1,S2,S3,", without checking for an existing entry. Unhiding removes
   * only the first exact entry, and with no stored record it saves an empty string.
   */
  private void updateHiddenRecord(boolean isHidden, String type, String bid, String ac, Context context) {
    StringBuffer hiddenRecord=new StringBuffer();
    String maskedPersonalId=UserGroup.getInstance().getUserAt(0).getMaskedPersonalId();
    byte[] previousRecord=CertificateUtils.loadCertBytes(context, "TSS"+maskedPersonalId+"AccountHidden");
    if(true==isHidden) {
      if(previousRecord!=null) {
        hiddenRecord.append(FileStorage.decodeUtf8TrimmedRange(previousRecord, 0, previousRecord.length));
      }
      hiddenRecord.append(type);
      hiddenRecord.append(bid);
      hiddenRecord.append(ac);
      hiddenRecord.append(",");
    } else {
      if(previousRecord!=null) {
        hiddenRecord.append(FileStorage.decodeUtf8TrimmedRange(previousRecord, 0, previousRecord.length));
        String record=type+bid+ac;
        // Each entry is matched whole, between commas, so the record "S12" does not match inside
        // an entry such as "S123,".
        int index=(","+hiddenRecord).indexOf(","+record+",");
        // The index in the comma-prefixed text equals the entry's start in the buffer, so the
        // delete takes the entry and its trailing comma: in "S1,S2," the entry S2 is found at 3,
        // characters 3 to 5 go, and "S1," remains.
        if(index>-1) {
          hiddenRecord.delete(index, index+record.length()+1);
        }
      }
    }
    String cleanRecord = hiddenRecord.toString().replace("null", "");
    CertificateUtils.saveCertData(context, "TSS"+maskedPersonalId+"AccountHidden", FileStorage.getUtf8Bytes(cleanRecord));
  }

  /**
   * Always returns true. Users are added only while slot 0 is empty; otherwise only the stored
   * records are rebuilt and loginInfo refreshed.
   */
  @Override
  public boolean parseText(Context context, TPTelegramData tpTelegramData, String s) {
    UserInfo userInfo_w7003=new UserInfo();
    userInfo_w7003.setMp(UserGroup.getInstance().getUserPassword());
    String[] t=s.split("\r\n");
    UserInfo loginInfo=parseUserInfo(tpTelegramData, t);
    // g1 is filled before the multi-user branch calls loginInfo.reset(), so the rebuild at the end
    // works from the accounts as parsed.
    UserInfo g1=new UserInfo();
    for(int i=0; i<loginInfo.getAllAccounts().size(); i++) {
      g1.addDetail(loginInfo.getAllAccounts().get(i));
    }
    int offset=getParsedCount();
    StringBuffer stringBuffer=new StringBuffer();
    stringBuffer.append(loginInfo.getMaskedPersonalId());
    // Builds "personalId,id1,id2..." with no repeats. Each ID is compared whole against the
    // entries already in the buffer.
    for(int i=0; i<loginInfo.getAllAccounts().size(); i++) {
      if(!(","+stringBuffer+",").contains(","+loginInfo.getAllAccounts().get(i).getId()+",")) {
        stringBuffer.append(","+loginInfo.getAllAccounts().get(i).getId());
      }
    }
    // The first element is the masked personal ID, so more than one element means some account
    // carries another ID, e.g. "A12,B34" yields two users.
    String userIds[]=stringBuffer.toString().split(",");
    String mainUserId=loginInfo.getMaskedPersonalId();
    UserInfo userArray[]=new UserInfo[userIds.length];
    boolean multiUser=userIds.length>1;
    // Requires a masked personal ID of at least two characters. An AP prefix, in any case, keeps
    // the accounts off the main user in buildAccountInfo.
    String firstId=mainUserId.substring(0, 2);
    boolean isAP=firstId.equalsIgnoreCase("AP");
    if(multiUser) {
      for(int i=0; i<userIds.length; i++) {
        userArray[i]=buildAccountInfo(context, loginInfo, userIds[i], isAP);
      }
      loginInfo.reset();
    }
    UserGroup userGroup=UserGroup.getInstance();
    if(userGroup.getUserAt(0)==null) {
      if(!multiUser||(multiUser&&isAP)) {
        int largest=0;
        // Index 0 is used. With no stock or futures account (or an AP login, whose accounts
        // went to the other users) the name from the user line stays.
        List<UserDetailInfo> namedAccounts=loginInfo.getStockAndFuturesAccounts();
        if(namedAccounts.size()>largest) {
          loginInfo.setNameTest(namedAccounts.get(largest).getMaskedName());
        }
        userGroup.addUserAt(0, loginInfo);
      } else {
        userGroup.addUserAt(0, userArray[0]);
      }
      String[] params=new String[t.length-offset];
      int j=0;
      while(j<params.length) {
        params[j]=t[offset];
        j++;
        offset++;
      }
      AccountsObject tmpAccountsObject=new AccountsObject();
      TPParameters tpParam=TPParameters.getInstance();
      parseTelegram2(context, tpTelegramData, params, tmpAccountsObject, tpParam);
      if(multiUser) {
        for(int w=1; w<userIds.length; w++) {
          userGroup.addUserAt(w, userArray[w]);
        }
        // For a non-AP login, slot 0's CA type is replaced by the certificate subject for its
        // decoded ID.
        if(!isAP) {
          UserInfo mainAcc=userGroup.getUserAt(0);
          String certificate=CertificateUtils.getCertSubject(context, ACCInfo.getInstance().getBrokerCode(), mainAcc.getDecodedId());
          mainAcc.setCaType(certificate);
        }
      }
    }
    rebuildAccountStorage(context, g1);
    loginInfo.refreshAll();
    tpTelegramData.parse_funcID=tpTelegramData.funcID;
    return true;
  }

  /**
   * Builds the user for one account ID, taking CA type from the ID and IP from the main account,
   * and adds each account line with that ID. For an AP login the main personal ID gets no
   * accounts. For a non-AP login whose ID is the main personal ID, the user-line profile fields
   * are copied as well. The last non-empty masked name wins, and an empty key falls back to the
   * main account's key.
   */
  protected UserInfo buildAccountInfo(Context context, UserInfo mainAccount, String accountId, boolean isAP) {
    UserInfo userInfo=new UserInfo();
    userInfo.setId(accountId);
    userInfo.setMp(UserGroup.getInstance().getUserPassword());
    userInfo.setCaType(CertificateUtils.getCertSubject(context, ACCInfo.getInstance().getBrokerCode(), accountId));
    userInfo.setLogin(true);
    userInfo.setIp(mainAccount.getIp());
    for(int i=0; i<mainAccount.getAllAccounts().size(); i++) {
      UserDetailInfo detail=mainAccount.getAllAccounts().get(i);
      if(accountId.equals(detail.getId())) {
        if(!isAP) {
          userInfo.addDetail(detail);
          if(!detail.getMaskedName().equals("")) {
            userInfo.setNameTest(detail.getMaskedName());
          }
          if(accountId.equals(mainAccount.getMaskedPersonalId())) {
            userInfo.setMaCount(mainAccount.getMaCount());
            userInfo.setFirst(mainAccount.isFirst());
            userInfo.setCertStatus(mainAccount.getCertStatus());
            userInfo.setMsg(mainAccount.getMsg());
            userInfo.setDate(mainAccount.getDate());
            userInfo.setSex(mainAccount.getSex());
            userInfo.setPersonalId(mainAccount.getMaskedPersonalId());
            userInfo.setKey(mainAccount.getKey());
            userInfo.setCaCode(mainAccount.getCaCode());
            userInfo.setBirthday(mainAccount.getBirthday());
            userInfo.setToken(mainAccount.getToken());
          }
        } else {
          if(isAP&&!accountId.equals(mainAccount.getMaskedPersonalId())) {
            userInfo.addDetail(detail);
            if(!detail.getMaskedName().equals("")) {
              userInfo.setNameTest(detail.getMaskedName());
            }
          }
        }
      }
    }
    if(TextUtils.isEmpty(userInfo.getKey())) {
      userInfo.setKey(mainAccount.getKey());
    }
    return userInfo;
  }
}
