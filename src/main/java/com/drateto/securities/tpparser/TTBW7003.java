/*
 * Parses the login telegram into the first UserInfo and registers it in the UserGroup.
 * parseUserInfo reads the tagged user line and the account lines after it, storing in lineCount
 * where they stop. parseText then marks saved multi-account users logged in when their first
 * account appears in the V entries and applies the stored hidden-account list. It then either
 * fills slot 0 and sends the rest of the telegram to parseTelegram2, or merges into the existing
 * group. As a Parcelable only the static encodedKey is written and read.
 */
package com.drateto.securities.tpparser;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPParameters;

import app.prefs2.DatabaseMigration;
import app.prefs2.FileStorage;
import app.util.CertificateUtils;
import app.util.PrefStore;

import java.io.IOException;
import java.util.List;

public class TTBW7003 extends TpParamParser implements Parcelable {
  /**
   * Started on its own thread for the FBS broker; stores the hex form of the telegram's bytes, in
   * the platform default charset, in the static encodedKey, and parseText does not wait for it.
   */
  private class EncodeKeyTask implements Runnable {
    private String source;

    public EncodeKeyTask(String temp) {
      this.source=temp;
    }

    @Override
    public void run() {
      encodedKey=FileStorage.bytesToHex(source.getBytes());
    }
  }

  private Context context;

  /**
   * Shared by all instances; set by EncodeKeyTask and by createFromParcel.
   */
  private static String encodedKey;

  /**
   * Restores only the static encodedKey; the new parser's other fields start at their defaults.
   */
  public static final Creator<TTBW7003> CREATOR=new Creator<TTBW7003>() {
    @Override
    public TTBW7003 createFromParcel(Parcel in) {
      TTBW7003 ttbw7003=new TTBW7003();
      encodedKey=in.readString();
      return ttbw7003;
    }

    @Override
    public TTBW7003[] newArray(int size) {
      return new TTBW7003[size];
    }
  };

  /**
   * Returns the UserInfo array serialized under the given key, or null when reading or class
   * lookup fails.
   */
  private UserInfo[] loadUserInfos(String path, Context context) {
    UserInfo[] uInfos=null;
    byte[] infos=CertificateUtils.loadCertBytes(context, path);
    try {
      Object object=CertificateUtils.deserializeObject(infos);
      uInfos=(UserInfo[])object;
    } catch(IOException|ClassNotFoundException e) {}
    return uInfos;
  }

  /**
   * Index of the first telegram line parseUserInfo did not consume.
   */
  protected int lineCount=0;
  /**
   * Account entries from the last user line with a V tag, each split on "," with fields 2 and 3
   * read as bid and ac; a telegram without V leaves the previous entries in place.
   */
  private String[] accountEntries=null;
  private ACCInfo accInfo=ACCInfo.getInstance();
  /**
   * Read once when the parser is built, so later changes to the ACCInfo flag are not seen by this
   * instance.
   */
  private boolean w7006Enabled=ACCInfo.getInstance().isW7006;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean parseText(Context context, TPTelegramData tpTelegramData, String s) {
    // Stored before parseUserInfo runs, since its U handler uses this field to save the key for
    // FBS. Always returns true.
    this.context=context;
    if(accInfo.getBrokerCode().equals("FBS")) {
      new Thread(new EncodeKeyTask(s)).start();
    }
    String[] loginInfo=s.split("\r\n");
    UserInfo firstInfo=parseUserInfo(tpTelegramData, loginInfo);
    int line;
    if(w7006Enabled) {
      // Each saved user is marked logged out, then logged in again only when the bid and ac of its
      // first account match an entry; the array is saved back even when none match.
      UserInfo[] userGroup=loadUserInfos(tpTelegramData.prodID+firstInfo.getMaskedPersonalId()
          +"MAM", context);
      if(userGroup!=null&&userGroup.length>0) {
        for(int index=0; index<userGroup.length; ++index) {
          List<UserDetailInfo> details=userGroup[index].getAllAccounts();
          userGroup[index].setLogin(false);
          if(details!=null&&accountEntries!=null&&accountEntries.length>0) {
            for(int i=0; i<accountEntries.length; ++i) {
              String[] tmp=accountEntries[i].split(",");
              if(tmp!=null&&tmp.length>3) {
                String bid=tmp[2];
                String ac=tmp[3];
                // A saved user with an empty account list never matches.
                if(!details.isEmpty()&&details.get(0).getAc().equals(ac)&&details.get(0).getBid().equals(bid)) {
                  userGroup[index].setLogin(true);
                  break;
                }
              }
            }
          }
        }
        PrefStore.saveUserInfos(context, tpTelegramData.prodID, firstInfo.getMaskedPersonalId(), userGroup);
      }
    }
    // Read after parseUserInfo, which set it.
    line=getLineCount();
    byte[] accountHiddenByte=CertificateUtils.loadCertBytes(
        context, tpTelegramData.prodID+firstInfo.getMaskedPersonalId()+"AccountHidden");
    byte[] accountHiddenBytePrevVer=CertificateUtils.loadCertBytes(
        context, tpTelegramData.prodID+"AccountHidden");
    // A hidden list stored under the older per-product key is moved to the per-user key when the
    // per-user key has none, and the old key is cleared.
    if(accountHiddenByte==null&&accountHiddenBytePrevVer!=null) {
      CertificateUtils.saveCertData(context, tpTelegramData.prodID+
          firstInfo.getMaskedPersonalId()+"AccountHidden", accountHiddenBytePrevVer);
      CertificateUtils.clearCertData(context, tpTelegramData.prodID+"AccountHidden");
    }
    accountHiddenByte=CertificateUtils.loadCertBytes(
        context, tpTelegramData.prodID+firstInfo.getMaskedPersonalId()+"AccountHidden");
    if(accountHiddenByte!=null) {
      String strAccountHidden=FileStorage.decodeUtf8Trimmed(accountHiddenByte);
      // Entries are comma-separated type+bid+ac strings, the format updateHiddenRecord writes;
      // "S1234567," hides the account of type S, bid 123 and ac 4567. Unlisted accounts keep the
      // flag from their Z tag.
      String[] temp=strAccountHidden.split(",");
      List<UserDetailInfo> detailInfos=firstInfo.getAllAccounts();
      for(int i=0; i<temp.length; i++) {
        for(int j=0; j<detailInfos.size(); j++) {
          UserDetailInfo detailInfo=detailInfos.get(j);
          if(temp[i].equals(detailInfo.getType()+detailInfo.getBid()+detailInfo.getAc())) {
            detailInfos.get(j).setHidden("Y");
            if(detailInfos.get(j).getType().equals("S")||detailInfos.get(j).getType().equals("F")||
                detailInfos.get(j).getType().equals("G")||detailInfos.get(j).getType().equals("E")) {
              continue;
            }
          }
        }
      }
    }
    firstInfo.refreshAll();
    UserGroup userGroup=UserGroup.getInstance();
    userGroup.setAccountLoginMode(tpTelegramData.isAccountLogin);
    // The first login fills slot 0 and parses the remaining lines; a later one copies credentials,
    // passing true when this is not an account login, then adds or updates the user.
    if(userGroup.getUserAt(0)==null) {
      userGroup.addUserAt(0, firstInfo);
      // When every line was consumed, line equals the line count, so params is empty.
      String[] params=new String[loginInfo.length-line];
      for(int i=0; i<params.length; i++) {
        params[i]=loginInfo[line];
        line++;
      }
      AccountsObject tmpAccountsObject=new AccountsObject();
      TPParameters tpParameters=TPParameters.getInstance();
      parseTelegram2(context, tpTelegramData, params, tmpAccountsObject, tpParameters);
    } else {
      userGroup.copyCredentials(firstInfo, true!=tpTelegramData.isAccountLogin);
      userGroup.addOrUpdateUser(firstInfo, true);
    }
    tpTelegramData.parse_funcID=tpTelegramData.funcID;
    return true;
  }

  protected UserInfo parseUserInfo(TPTelegramData tpTelegramData, String[] temp) {
    UserInfo userInfo=new UserInfo();
    userInfo.setLogin(true);
    int i=0;
    while(i<temp.length) {
      if(i==0) {
        String[] paramsData=temp[i].split("[|]>");
        StringBuffer stringBuffer=new StringBuffer();
        for(int t=0; t<paramsData.length; t++) {
          if(paramsData[t].length()>0) {
            if(stringBuffer.length()>0) {
              stringBuffer.delete(0, stringBuffer.length());
            }
            stringBuffer.append(paramsData[t].trim());
            String param=stringBuffer.toString();
            // Tags are tested in order and continue moves to the next piece; a piece with no known
            // tag is ignored.
            if(param.startsWith("0")) {
              userInfo.setMaCount(param.substring(1, param.length()).trim());
              continue;
            }
            if(param.startsWith("1")) {
              userInfo.setFirst(param.substring(1, param.length()).trim().equals("Y"));
              continue;
            }
            if(param.startsWith("2")) {
              userInfo.setCertStatus(param.substring(1, param.length()).trim());
              continue;
            }
            if(param.startsWith("3")) {
              userInfo.setMsg(param.substring(1, param.length()).trim());
              continue;
            }
            if(param.startsWith("4")) {
              String ip=param.substring(1).trim();
              userInfo.setIp(ip);
              ACCInfo.getInstance().setPhoneIp(ip);
              continue;
            }
            if(param.startsWith("5")) {
              userInfo.setDate(param.substring(1, param.length()).trim());
              continue;
            }
            if(param.startsWith("6")) {
              userInfo.setNameTest(param.substring(1, param.length()).trim());
              continue;
            }
            if(param.startsWith("7")) {
              userInfo.setSex(param.substring(1, param.length()).trim());
              continue;
            }
            if(param.startsWith("C")) {
              userInfo.setPersonalId(param.substring(1, param.length()).trim());
              continue;
            }
            if(param.startsWith("I")) {
              userInfo.setKey(param.substring(1, param.length()).trim());
              continue;
            }
            if(param.startsWith("J")) {
              userInfo.setCaCode(param.substring(1, param.length()).trim());
              continue;
            }
            if(param.startsWith("M")) {
              userInfo.setBirthday(param.substring(1, param.length()).trim());
              continue;
            }
            if(param.startsWith("W")) {
              ACCInfo accInfo=ACCInfo.getInstance();
              String CHKCODE=param.substring(1, param.length()).trim();
              accInfo.ServerCHKCODE=CHKCODE;
              tpTelegramData.serverCheckCode=CHKCODE;
              // A failed check clears MatchWithCHKCODE; nothing here sets it back to true.
              if(!tpTelegramData.isCheckCodeValid()) {
                accInfo.MatchWithCHKCODE=false;
              }
              continue;
            }
            if(param.startsWith("R")) {
              String regex="=";
              String symbol=",";
              String propertiesData=param.substring(1, param.length()).trim();
              // The value is a comma list of key=value pairs; HKT, SST and UST match in any case
              // and other keys are ignored. A pair with nothing after "=" throws an index error
              // that is caught and printed, so the other pairs still load.
              if(!TextUtils.isEmpty(propertiesData)&&propertiesData.contains(regex)) {
                String[] properties=propertiesData.split(symbol);
                for(String property: properties) {
                  try {
                    String[] keyAndValue=property.split(regex);
                    String key=keyAndValue[0];
                    String value=keyAndValue[1];
                    String upperCaseKey=key.toUpperCase();
                    switch(upperCaseKey) {
                      case "HKT":
                        userInfo.HKT=value;
                        break;
                      case "SST":
                        userInfo.SST=value;
                        break;
                      case "UST":
                        userInfo.UST=value;
                        break;
                      default:
                        break;
                    }
                  } catch(Exception e) {
                    e.printStackTrace();
                  }
                }
              }
              continue;
            }
            if(param.startsWith("U")) {
              UserGroup userGroup=UserGroup.getInstance();
              String mkey=param.substring(1, param.length()).trim();
              userGroup.setMKEY(mkey);
              // For the FBS broker the key is also saved under FBSMKEY, using the context stored
              // by parseText.
              if(accInfo.getBrokerCode().equals("FBS")) {
                DatabaseMigration.saveAndVerifyBytes(context, "FBSMKEY", FileStorage.getUtf8Bytes(mkey));
              }
              continue;
            }
            if(param.startsWith("V")) {
              int startIndex=1;
              String accounts=param.substring(startIndex, param.length());
              String token=";";
              accounts=accounts.trim();
              accountEntries=accounts.split(token);
            }
          }
        }
      } else {
        if(temp[i].startsWith("|>")) {
          UserDetailInfo detailInfo=null;
          ACCInfo accInfo=ACCInfo.getInstance();
          detailInfo=parseUserDetail(temp[i]);
          // In single mode only the account line matching the stored single bid and ac is added,
          // and both are then cleared. From then on this test fails, so later account lines are
          // all added while earlier ones stay skipped.
          if(accInfo.isMamSingle()&&!accInfo.getSingleBid().equals("")&&
              !accInfo.getSingleAc().equals("")) {
            if(accInfo.getSingleBid().equals(detailInfo.getBid())&&
                accInfo.getSingleAc().equals(detailInfo.getAc())) {
              userInfo.addDetail(detailInfo);
              accInfo.setSingleBID("");
              accInfo.setSingleAC("");
            }
          } else {
            userInfo.addDetail(detailInfo);
          }
        } else {
          setLineCount(i);
          return userInfo;
        }
      }
      ++i;
    }
    // Every line was consumed, so no lines remain after the count
    setLineCount(temp.length);
    return userInfo;
  }

  protected int getLineCount() {
    return lineCount;
  }

  /**
   * Splits an account line on "|>" and reads each non-empty piece by its first character. Unlike
   * the user line, pieces are not trimmed before the tag test, and values for F, G, H, K, L, N, P,
   * O, Q, R, S, T and a keep their spaces. Tags are case-sensitive, so "a" differs from "A".
   */
  protected UserDetailInfo parseUserDetail(String temp) {
    String[] paramsData=temp.split("[|]>");
    UserDetailInfo detailInfo=new UserDetailInfo();
    StringBuffer stringBuffer=new StringBuffer();
    for(int t=0; t<paramsData.length; t++) {
      if(paramsData[t].length()>0) {
        if(stringBuffer.length()>0) {
          stringBuffer.delete(0, stringBuffer.length());
        }
        stringBuffer.append(paramsData[t]);
        String param=stringBuffer.toString();
        if(param.startsWith("8")) {
          detailInfo.setType(param.substring(1, param.length()).trim());
          continue;
        }
        if(param.startsWith("9")) {
          detailInfo.setBid(param.substring(1, param.length()).trim());
          continue;
        }
        if(param.startsWith("A")) {
          detailInfo.setAc(param.substring(1, param.length()).trim());
          continue;
        }
        if(param.startsWith("B")) {
          detailInfo.setNeedCA(param.substring(1, param.length()).trim().equals("Y"));
          continue;
        }
        if(param.startsWith("D")) {
          detailInfo.setAvailableLoan(param.substring(1, param.length()).trim().equals("Y"));
          continue;
        }
        if(param.startsWith("E")) {
          detailInfo.setENumber(param.substring(1, param.length()).trim());
          continue;
        }
        if(param.startsWith("F")) {
          detailInfo.setFTemp(param.substring(1, param.length()));
          continue;
        }
        if(param.startsWith("G")) {
          detailInfo.setBidName(param.substring(1, param.length()));
          continue;
        }
        if(param.startsWith("H")) {
          detailInfo.setId(param.substring(1, param.length()));
          continue;
        }
        if(param.startsWith("K")) {
          detailInfo.setUsername(param.substring(1, param.length()));
          continue;
        }

        if(param.startsWith("L")) {
          detailInfo.setTouchStr(param.substring(1, param.length()));
          continue;
        }
        if(param.startsWith("N")) {
          detailInfo.parseStockDtMsg(param.substring(1, param.length()));
          continue;
        }
        if(param.startsWith("P")) {
          detailInfo.setStockDayTradeFlag(param.substring(1, param.length()));
          continue;
        }
        if(param.startsWith("O")) {
          detailInfo.birthday=param.substring(1);
          continue;
        }
        if(param.startsWith("Q")) {
          // Any Q tag turns use7003Name on, except for the CBS broker.
          ACCInfo.getInstance().use7003Name=true;
          if(ACCInfo.getInstance().getBrokerCode().equals("CBS")) {
            ACCInfo.getInstance().use7003Name=false;
          }
          detailInfo.setDisplayAccName(param.substring(1, param.length()));
          continue;
        }
        if(param.startsWith("R")) {
          detailInfo.parseConnectionTypes(param.substring(1, param.length()));
          continue;
        }
        if(param.startsWith("S")) {
          detailInfo.CSKEY=param.substring(1, param.length());
          // Copied to ACCInfo too, so the last account line carrying S sets the shared value.
          ACCInfo.getInstance().CSKEY=detailInfo.CSKEY;
          continue;
        }
        if(param.startsWith("T")) {
          detailInfo.isCAApply=param.substring(1, param.length());
          continue;
        }
        if(param.startsWith("X")) {
          detailInfo.setSellStockForRepayment(param.substring(1, param.length()).trim().equals("Y"));
          continue;
        }
        if(param.startsWith("Z")) {
          // The value after the "Z" tag is stored.
          detailInfo.setHidden(param.substring(1, param.length()).trim());
          continue;
        }
        if(param.startsWith("a")) {
          detailInfo.parseConnectionOrderTypes(param.substring(1, param.length()));
        }
      }
    }
    return detailInfo;
  }

  protected void setLineCount(int lineCount) {
    this.lineCount=lineCount;
  }

  /**
   * Writes only the static encodedKey, the one value CREATOR reads back.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(encodedKey);
  }
}
