/*
 * Validates user-entered text with regular expressions. Each method applies one rule to the whole
 * string and returns whether it passed. Callers can combine the single-rule checks, or use
 * patternContainAllPassword to test every password rule at once. Patterns are compiled on each
 * call.
 */
package com.selnolin.lensuncustomizpro.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则表达式工具类
 */
public class PatternUtils {
    //邮件
    public static boolean patternEmail(String email){
        // String.matches requires the entire input to match, so text around an address makes it
        // fail.
        return email.matches("(\\w+)([\\w+.-])*@(\\w+)([\\w+.-])*\\.\\w+");
    }
    //至少8个字符
    public static boolean patternLeast8Characters(String password){
        // Without DOTALL, "." skips line terminators, so a password containing a newline fails
        // even when it is long enough.
        String regex="^.{8,}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(password);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }
    //含有大写字母
    public static boolean patternContainUppercaseLetter(String password){
        // The lookahead requires one uppercase letter anywhere, and ".{1,}" makes an empty string
        // fail.
        String regex="^(?=.*[A-Z]).{1,}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(password);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }
    //含有小写字母
    public static boolean patternContainLowercaseLetter(String password){
        String regex="^(?=.*[a-z]).{1,}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(password);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }
    //含有数字
    public static boolean patternContainNumber(String password){
        String regex="^(?=.*[0-9]).{1,}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(password);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }
    //含有特殊字符
    public static boolean patternContainSpecialCharacter(String password){
        // The accepted special characters are $ @ ! % * ? & and the period. Other symbols such as
        // "#" do not count.
        String regex="^(?=.*[$@$!%*?&.]).{1,}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(password);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }
    //手机号
    public static boolean CheckMobilePhoneNum(String phoneNum){
        // The length check runs before the pattern. The pattern then requires a leading 1, a
        // second digit from 3 to 9, and nine more digits.
        if(phoneNum.length()!=11){
            return false;
        }else {
            String regex = "^(1[3-9]\\d{9}$)";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(phoneNum);
            if (matcher.matches()) {
                return true;
            } else {
                return false;
            }
        }
    }


    //至少8个字符，最少1个大 / 小写字母，1数字，1特殊字符
    public static boolean patternContainAllPassword(String password){
        // Each lookahead requires one character class. The body then needs one character from the
        // listed set followed by seven or more of any character, so the minimum length is 8 and
        // only the first character is restricted to the set.
        String regex="^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[$@$!%*?&.])[A-Za-z\\d$@$!%*?&.].{7,}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(password);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }
}
