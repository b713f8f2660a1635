/*
 * Gathers the SSO client's static helpers. They read, write and delete servlet cookies, parse
 * comma-separated name=value cookie contents, split and join strings, and derive parent domains.
 * They also percent-encode and decode with a chosen charset, call web services over HTTP and take
 * one element's text from the XML reply, build dates shifted to Korean time, compare IP prefixes,
 * and read options from the "sso" resource bundle. The cookie readers chain getCookie, URLDecode
 * and Split, so a cookie value is found, decoded, then broken into pairs. No method keeps state
 * between calls, and several swallow errors and return a default instead.
 */
package nets.websso.ssoclient.authcheck;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

// 설명 : 기타 유틸 클래스

public class Util
{
  // 쿠키에서 URL 디코딩해서 값을 읽어 오는 함수
  public static String GetCookieValue(Cookie[] cookie, String cookieName, String returnVal)
  {
    // Starts empty, so an exception during decoding yields an empty string rather than the
    // fallback returnVal.
    String retValue = "";
    try
    {
      Cookie value = getCookie(cookie, cookieName);
      // A cookie that exists but has an empty value counts as missing and gives returnVal. For
      // example, a value of "a%3D1" decodes to "a=1".
      if (value != null && value.getValue().length() > 0)
      {
        retValue = Util.URLDecode(value.getValue(), "UTF8");
      }
      else
      {
        retValue = returnVal;
      }
    }
    catch (Exception ex)
    {
    }
    return retValue;
  }

  // 쿠키 값을 이름=값 목록으로 읽어 오는 함수
  public static Dictionary GetCookieNameCollection(Cookie[] cookie, String cookieName)
  {
    // Decodes with an empty fallback, so a missing cookie and a decode failure both give an empty
    // table.
    String decCookieValue = GetCookieValue(cookie,cookieName,"");
    Hashtable dic = new Hashtable();
    
    if (decCookieValue.equals(""))
    {
      return dic;
    }

    // For example, "id=kim,lv=3,x" gives id->kim, lv->3 and x->"". A pair with several '=' keeps
    // only the text between the first and second '='. A repeated name overwrites the earlier
    // entry, because Hashtable.put replaces it.
    String[] cookieList = Split(decCookieValue,",");
    
    for (int i = 0;i < cookieList.length;i++)
    {
      String[] splitCookie = Split(cookieList[i],"=");
      dic.put(splitCookie[0],splitCookie.length > 1 ? splitCookie[1] : "");
    }

    return dic;
  }
  
  /**
   * Parses a raw string the same way as GetCookieNameCollection, without any cookie lookup or
   * decoding. An empty input is not short-circuited, so "" yields a single entry mapping "" to "".
   */
  public static Dictionary GetNameCollection(String values)
  {
    Hashtable nvc = new Hashtable();
    String[] cookieList = Split(values,",");
    
    for (int i = 0;i < cookieList.length;i++)
    {
      String[] splitCookie = Split(cookieList[i],"=");
      nvc.put(splitCookie[0],splitCookie.length > 1 ? splitCookie[1] : "");
    }
    return nvc;
    
  }

  /*
   * ==================================================================================================
   * Util 
   *  1. POST WebService 호출
   */
  private static String CallPostWS(String host, int port, String uri, String body) throws Exception
  {
    Socket sc = null;
    OutputStream os = null;
    InputStream is = null;
    try
    {
      sc = new Socket(host, port);

      os = sc.getOutputStream();
      is = sc.getInputStream();

      // Builds the HTTP/1.1 request by hand: the request line, Host, a form content type, then a
      // Content-Length counted in UTF8 bytes of body, a blank line and the body. For example,
      // "a=한" is 3 chars but 5 bytes.
      StringBuffer sb = new StringBuffer(512);
      sb.append("POST ").append(uri)
        .append(" HTTP/1.1\r\nHost: ").append(host).append("\r\n");
      sb.append("Content-Type: application/x-www-form-urlencoded;charset=UTF8\r\n");
      sb.append("Content-Length: ").append(body.getBytes("UTF8").length)
        .append("\r\n\r\n").append(body);


      os.write(sb.toString().getBytes("UTF8"));
      os.flush();

      // 응답 헤더에서 Content-Length를 읽은 뒤 본문을 읽음
      BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF8"));
      String line;
      int contentLength = -1;
      char[] data = null;
      do
      {
        // Reads header lines until a Content-Length header has been seen and the blank line ending
        // the headers is reached. The header name is matched case-insensitively, and the text
        // after the first ':' is trimmed and parsed.
        if ((line = br.readLine()).toLowerCase().startsWith("content-length"))
        {
          String length = line.substring(line.indexOf(":") + 1);
          contentLength = Integer.parseInt(length.trim());
        }
      } while (contentLength == -1 || line.length() != 0);
      // Sizing by bytes leaves enough room, because each char read adds at least 1 to bytes, so
      // count never passes contentLength.
      data = new char[contentLength];
      // Content-Length counts UTF8 bytes: chars are read until they add up to that many bytes.
      int count = 0;
      int bytes = 0;
      int c;
      // For example, with Content-Length 5 and the body "ab한", the loop reads 3 chars and counts
      // 1+1+3 bytes.
      while (bytes < contentLength && (c = br.read()) != -1)
      {
        data[count++] = (char) c;
        // Each half of a surrogate pair counts 2, so the pair counts its 4 bytes.
        bytes += c < 0x80 ? 1 : (c < 0x800 || Character.isSurrogate((char) c)) ? 2 : 3;
      }

      // Only the first count chars are used, since multi-byte chars leave the tail of data
      // unfilled.
      return parseResult(new String(data, 0, count));
    }
    finally
    {
      // Each close sits in its own try, so a failure closing one resource neither skips the others
      // nor replaces the method's own result or exception.
      try
      {
        if (os != null)
        {
          os.close();
        }
      }
      catch (Exception ex)
      {
      }
      try
      {
        if (is != null)
        {
          is.close();
        }
      }
      catch (Exception ex)
      {
      }
      try
      {
        if (sc != null)
        {
          sc.close();
        }
      }
      catch (Exception ex)
      {
      }
    }

  }


  /*==================================================================================================
  Util 
   5. SOAP WebService 결과 처리
  */
  private static String parseResult(String result) throws Exception
  {
    // The parser rejects any document with a DOCTYPE declaration. The reply must contain a
    // "string" element whose first child is text; otherwise item(0) or getFirstChild gives null
    // and the call throws.
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    DocumentBuilder db = dbf.newDocumentBuilder();
    InputSource is = new InputSource(new StringReader(result));

    Document doc = db.parse(is);
    Node n = doc.getElementsByTagName("string").item(0);
    return n.getFirstChild().getNodeValue();
  }

  /*
   * ==================================================================================================
   * 1. Cookie 정보 조회 함수
   */
  public static Cookie getCookie(Cookie[] cookies, String name)
  {
    // Returns the first cookie whose name matches exactly, case-sensitively. A null array or no
    // match gives null.
    int index = 0;
    boolean found = false;
    if (cookies != null)
    {
      for (int i = 0; i < cookies.length; i++)
      {
        if (cookies[i].getName().compareTo(name) == 0)
        {
          index = i;
          found = true;
          break;
        }
        else found = false;
      }
    }
    if (found)
    {
      return cookies[index];
    }
    else return null;
  }

  /**
   * StringTokenizer treats each char of delim as a separator and drops empty tokens, so
   * split2("a,,b", ",") gives [a, b] while Split gives [a, "", b].
   */
  public static String[] split2(String str, String delim)
  {
    StringTokenizer st = new StringTokenizer(str, delim);
    int cnt = st.countTokens();
    String[] values = new String[cnt];
    for (int i = 0; i < cnt; i++)
    {
      values[i] = st.nextToken();
    }
    return values;
  }


  /* 
    * SetCookieKSC5601
    * 쿠키구움 (KSC5601 인코딩 실패 시 UTF8)
    * 
    */
  public static void SetCookieKSC5601(HttpServletResponse response, String name, String value, String path, String domain) throws UnsupportedEncodingException
    {
      Cookie c;
      // Any failure encoding with KSC5601 falls back to UTF8, so only a UTF8 failure escapes as
      // UnsupportedEncodingException.
      try
      {
        c = new Cookie(name, URLEncode(value, "KSC5601"));
      }
      catch (Exception ex)
      {
        c = new Cookie(name, URLEncode(value, "UTF8"));
      }
      
      // No max age is set, so the servlet default applies and the browser keeps this as a session
      // cookie.
      c.setPath(path);
      c.setDomain(domain);
      response.addCookie(c);
    }

  /* 
   * SetCookie
   * 쿠키구움
   * 
   */
  public static void SetCookie(HttpServletResponse response, String name, String value, String path, String domain)
  {
    // Unlike SetCookieKSC5601, the value is written exactly as given, with no URL encoding.
    Cookie c = new Cookie(name, value); 
    c.setPath(path);
    c.setDomain(domain);
    response.addCookie(c);
  }

  /* 
   * DelCookie
   * 쿠키삭제
   * 
   */
  public static void DelCookie(HttpServletRequest request, HttpServletResponse response, String name, String path, String domain)
{
    // request 객체를 이용하여 먼저 쿠키가 있는지 검사
    Cookie tmp = getCookie(request.getCookies(), name); 

    // 없으면 그냥 리턴
    if (tmp == null)
    {
      return;
    }

    // The request's cookie is reused with an empty value and max age 0 so the browser drops it.
    // The path and domain must match the ones used when it was set, because a request cookie does
    // not carry them.
    tmp.setValue("");
    tmp.setPath(path); 
    tmp.setDomain(domain);
    tmp.setMaxAge(0);
    response.addCookie(tmp);
  }

  public static boolean IsIpDomain(String domain)
  {
    String s = domain.replace('.', '0');
    char[] c = s.toCharArray();
    for (int i = 0; i < c.length; i++)
    {
      if (!Character.isDigit(c[i]))
        return false;
    }
    return true;
  }

  public static String ExtractDomain(String domainName)
  {
    if (Util.IsIpDomain(domainName))
    {
      return domainName;
    }
    else
    {
      return ExtractDomainImpl(domainName);
    }
  }

  public static String ExtractDotDomain(String domainName)
  {
    if (Util.IsIpDomain(domainName))
    {
      return domainName;
    }
    else
    {
      return "." + ExtractDomainImpl(domainName);
    }
  }

  private static String ExtractDomainImpl(String domainName)
  {
    return domainName.substring(domainName.indexOf(".") + 1);
  }

  /**
   * Joins the last cnt tokens with dots. For example, [www, a, co, kr] with cnt 2 gives "co.kr",
   * and cnt 0 gives null.
   */
  private static String GetDomain(String[] tokens, int cnt)
  {
    String ret = null;
    for (int i = tokens.length - cnt; i < tokens.length; i++)
    {
      if (ret != null)
      {
        ret = ret + "." + tokens[i];
      }
      else
      {
        ret = tokens[i];
      }
    }
    return ret;
  }

  /**
   * No delimiter is added while ret is still empty, so leading empty elements vanish: ["", "a",
   * "b"] with "." gives "a.b", but ["a", "", "b"] gives "a..b".
   */
  public static String Concatenate(String[] arr, String delim, int startIndex)
  {
    String ret = "";
    for (int i = startIndex; i < arr.length; i++)
    {
      if (ret.length() > 0)
        ret = ret + delim + arr[i];
      else
        ret = arr[i];
    }
    return ret;
  }

  public static String Concatenate(String[] arr, String delim)
  {
    return Concatenate(arr, delim, 0);
  }

  /**
   * Expects at least 14 digits in yyyyMMddHHmmss form, the layout DateToString produces. The month
   * is reduced by one because Calendar months start at 0, so "01" becomes January. Milliseconds
   * keep whatever value cal already held.
   */
  public static void SetCalendar(Calendar cal, String timeStr)
  {
    cal.set(Integer.parseInt(timeStr.substring(0, 4)),
            Integer.parseInt(timeStr.substring(4, 6)) - 1,
            Integer.parseInt(timeStr.substring(6, 8)),
            Integer.parseInt(timeStr.substring(8, 10)),
            Integer.parseInt(timeStr.substring(10, 12)),
            Integer.parseInt(timeStr.substring(12,14)));
  }


  /**
   * Wraps soapBody in a SOAP 1.2 envelope, POSTs it as UTF-8 to soapUrl and returns the text of
   * tagName from the reply. Each reply line is parsed as its own document and the last line's
   * result wins, so the method gives null if that line lacks the tag or if tagName is empty.
   */
  public static String CallSoapWS(String soapBody, String tagName, String soapUrl) throws Exception
   {
     OutputStream out = null;
     BufferedReader in = null;
     String inputLine = null;
     String result = null;
     HttpURLConnection httpConn = null;
     try
     {
       StringBuffer buf = new StringBuffer();
       buf.append("<?xml version='1.0' encoding='utf-8'?>");
       buf.append( "<soap12:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'"
                 + " xmlns:xsd='http://www.w3.org/2001/XMLSchema'"
                 + " xmlns:soap12='http://www.w3.org/2003/05/soap-envelope'>");
       buf.append("<soap12:Body>");
       buf.append(soapBody);
       buf.append("</soap12:Body>");
       buf.append("</soap12:Envelope>");
       byte[] b = buf.toString().getBytes("utf-8");
 
       URL url = new URL(soapUrl);
       httpConn = (HttpURLConnection)url.openConnection();
 
       // The length is taken from the encoded byte array rather than the string, so it matches the
       // bytes written below.
       httpConn.setRequestProperty("Content-Length", String.valueOf(b.length));
       httpConn.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
       httpConn.setRequestMethod("POST");
       if(!httpConn.getDoOutput())
       {
         httpConn.setDoOutput(true);
       }
 
       if(!httpConn.getDoInput())
       {
         httpConn.setDoInput(true);
       }
 
       ConnectionUtil.connect(httpConn);
       out = httpConn.getOutputStream();
       out.write(b);
       out.flush();
 
       in = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "utf-8"));
       while((inputLine = in.readLine()) != null)
       {
         if(!tagName.equals(""))
         {
           result = parseResultXml(inputLine, tagName);
         }
       }
 
       return result;
     }
     catch(Throwable t)
     {
       // Catching Throwable turns Errors into IOException as well, keeping only the original's
       // text.
       t.printStackTrace();
       throw new IOException(t.toString());
     }
     finally
     {
       try
       {
         if (out != null) out.close();
       }
       catch (Exception ex)
       {
       }
 
       try
       {
         if (in != null) in.close();
       }
       catch (Exception ex2)
       {
       }
 
       try
       {
         if (httpConn != null) httpConn.disconnect();
       }
       catch (Exception ex3)
       {
       }
     }
   }
 
   /**
    * Parses strLine as a complete XML document and returns the text of the first tagName element.
    * Any failure, such as a fragment, a missing tag or an element with no child, prints the stack
    * trace and returns null.
    */
   public static String parseResultXml(String strLine, String tagName)
   {
     String str = null;
 
     try
     {
       DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
       dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
       DocumentBuilder db = dbf.newDocumentBuilder();
       InputSource is = new InputSource(new StringReader(strLine));
 
       Document doc = db.parse(is);
       Node n = doc.getElementsByTagName(tagName).item(0);
       str = n.getFirstChild().getNodeValue();
     }
     catch(Throwable t)
     {
       t.printStackTrace();
     }
 
     return str;
   }
 
  /**
   * URL 디코딩
   * @param s
   * @param enc
   * @return String
   * @throws UnsupportedEncodingException
   */
  public static String URLDecode(String s, String enc) throws UnsupportedEncodingException
  {
    boolean needToChange = false;
    int numChars = s.length();
    // The capacity is only a hint; long inputs start at half their length because escapes shrink
    // the text.
    StringBuffer sb = new StringBuffer(numChars > 500 ? numChars / 2 : numChars);
    int i = 0;

    // This check runs before any char is read, so a null or empty enc fails even for input that
    // needs no decoding.
    if (enc == null || enc.length() == 0)
    {
      throw new UnsupportedEncodingException("URLDecoder: empty string enc parameter");
    }
    byte[] bytes = null;
    while (i < numChars)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '+':
        {
          sb.append(' ');
          i++;
          needToChange = true;
          break;
        }
        case '%':
        /*
         * Starting with this instance of %, process all consecutive
         * substrings of the form %xy. Each substring %xy will yield a
         * byte. Convert all consecutive bytes obtained this way to
         * whatever character(s) they represent in the provided
         * encoding.
         */
        try
        {

          // (numChars-i)/3 is an upper bound for the number of remaining bytes
          if (bytes == null)
            bytes = new byte[(numChars - i) / 3];
          // The buffer is allocated once, at the first '%', and reused for every later run. Those
          // runs start further right, so they always fit.
          int pos = 0;

          // A whole run of %xy escapes is gathered before conversion, so a multi-byte char decodes
          // as one unit: "%ED%95%9C" with UTF8 gives 한.
          while (((i + 2) < numChars) && (c == '%'))
          {
            bytes[pos++] = (byte) Integer.parseInt(s.substring(i + 1, i + 3), 16);
            i += 3;
            if (i < numChars)
              c = s.charAt(i);
          }

          // A trailing, incomplete byte encoding such as "%x" will
          // cause an exception to be thrown

          if ((i < numChars) && (c == '%'))
            throw new IllegalArgumentException("URLDecoder: Incomplete trailing escape (%) pattern");

          sb.append(new String(bytes, 0, pos, enc));
        }
        catch (NumberFormatException e)
        {
          throw new IllegalArgumentException("URLDecoder: Illegal hex characters in escape (%) pattern - " + e.getMessage());
        }
        needToChange = true;
        break;
        default:
        {
          sb.append(c);
          i++;
          break;
        }
      }
    }

    // Returns s itself when no '+' or '%' was seen.
    return (needToChange ? sb.toString() : s);
  }

  /**
   * URL 인코딩
   * 
   * @param s
   * @param enc
   * @return String
   * @throws UnsupportedEncodingException
   */
  public static String URLEncode(String s, String enc) throws UnsupportedEncodingException
  {
    boolean needToChange = false;
    StringBuffer out = new StringBuffer(s.length());
    CharArrayWriter charArrayWriter = new CharArrayWriter();

    if (enc == null || enc.length() == 0)
      throw new UnsupportedEncodingException("URLDecoder: empty string enc parameter");

    // Letters, digits, space (written as '+') and - _ . * pass through unchanged, and every other
    // char is encoded. Chars above 255 are outside the set, so they are always encoded.
    BitSet dontNeedEncoding = new BitSet(256);
    for (int i = 'a'; i <= 'z'; dontNeedEncoding.set(i++));
    for (int i = 'A'; i <= 'Z'; dontNeedEncoding.set(i++));
    for (int i = '0'; i <= '9'; dontNeedEncoding.set(i++));
    dontNeedEncoding.set(' ');
    dontNeedEncoding.set('-');
    dontNeedEncoding.set('_');
    dontNeedEncoding.set('.');
    dontNeedEncoding.set('*');

    for (int i = 0; i < s.length();)
    {
      int c = s.charAt(i);
      if (dontNeedEncoding.get(c))
      {
        if (c == ' ')
        {
          c = '+';
          needToChange = true;
        }
        out.append((char) c);
        i++;
      }
      else
      {
        // Collects the whole run of chars that need encoding and converts it to bytes at once. A
        // high surrogate takes the low surrogate after it, so the pair is encoded as one code
        // point.
        do
        {
          charArrayWriter.write(c);

          // 서로게이트 쌍은 함께 인코딩
          if (c >= 0xD800 && c <= 0xDBFF)
          {
            if ((i + 1) < s.length())
            {
              int d = s.charAt(i + 1);
              if (d >= 0xDC00 && d <= 0xDFFF)
              {
                charArrayWriter.write(d);
                i++;
              }
            }
          }
          i++;
        } while (i < s.length() && !dontNeedEncoding.get((c = s.charAt(i))));

        charArrayWriter.flush();
        String str = new String(charArrayWriter.toCharArray());
        byte[] ba = str.getBytes(enc);

        // forDigit yields lowercase hex letters, and subtracting 'a'-'A' makes them uppercase. For
        // example, "a b&c" becomes "a+b%26c".
        int caseDiff = ('a' - 'A');
        for (int j = 0; j < ba.length; j++)
        {
          out.append('%');
          char ch = Character.forDigit((ba[j] >> 4) & 0xF, 16);
          if (Character.isLetter(ch))
          {
            ch -= caseDiff;
          }
          out.append(ch);
          ch = Character.forDigit(ba[j] & 0xF, 16);
          if (Character.isLetter(ch))
          {
            ch -= caseDiff;
          }
          out.append(ch);
        }
        // The writer is shared across runs, so it is cleared before the next run.
        charArrayWriter.reset();
        needToChange = true;
      }
    }

    return (needToChange ? out.toString() : s);
  }

  // ==========================================================
  // 내  용  : sInput에서 sToken을 기준으로 sInput을 분리한다. 
  public static String[] Split(String sInput, String sToken)
  {
    // Null처리
    if (sInput == null || sToken == null)
      return null;

    // Grows the result by one slot per piece, copying into a new array each time. Empty pieces are
    // kept and the token is matched as a whole string, so Split("a,,b", ",") gives [a, "", b],
    // Split("", ",") gives [""], and a trailing token adds a trailing "".
    String[] arrSplitted = new String[0];
    int nPrevIndex = 0;
    int nIndex = 0;
    int i = 0;
    int nLen = sToken.length();

    do
    {
      String[] arrTemp = new String[arrSplitted.length + 1];

      for (int j = 0; j < i; j++)
        arrTemp[j] = new String(arrSplitted[j]);

      if ((nIndex = sInput.indexOf(sToken, nPrevIndex)) == -1)
      {
        arrTemp[i] = sInput.substring(nPrevIndex);
        arrSplitted = null;
        arrSplitted = arrTemp;
        arrTemp = null;
        break;
      }

      arrTemp[i] = sInput.substring(nPrevIndex, nIndex);
      arrSplitted = null;
      arrSplitted = arrTemp;
      arrTemp = null;

      // Resumes just after the match, so a multi-char token such as "::" is skipped whole.
      nPrevIndex = nIndex + nLen;
      i++;
    } while (true);

    return arrSplitted;
  }

  /** 
   * 기능 : 현재일시
   * @return Date
   */
  public static Date NowDateTime()
  {
    return NowDateTime(0, 0);
  }
  /** 
   * 기능 : 현재일시
   * @param field
   * @param amount
   * @return Date
   */
  public static Date NowDateTime(int field, int amount)
  {
    Calendar nowCalendar = Calendar.getInstance();
    TimeZone timeZone = TimeZone.getDefault();
    if (timeZone.getID().equals("Asia/Seoul") == false)
    {
      // 현재시간이 UTC일 경우 GMT+9시간(한국시간대)을 맞추기 위하여 +9를 해 준다.
      nowCalendar.add( Calendar.HOUR_OF_DAY , 9);
    }
    // field is a Calendar field constant, and 0 or below skips the adjustment. For example,
    // (Calendar.MINUTE, -5) moves the result five minutes back, after the zone shift above.
    if (field > 0)
    {
      nowCalendar.add(field,amount);
    }
    return nowCalendar.getTime();
  }
  
  public static final int DATE_STRING_YYYYMMDDHHMMSS = 1;
  /**
   * Only DATE_STRING_YYYYMMDDHHMMSS is handled, giving a 14-char string in the default time zone;
   * any other field returns "".
   */
  public static String DateToString(int field, Date date)
  {
    String nowDateString = "";
    switch (field)
    {
      case(DATE_STRING_YYYYMMDDHHMMSS):
        nowDateString = new SimpleDateFormat("yyyyMMddHHmmss").format(date);
        break;
    }
    return nowDateString;
  }
  
  public static boolean IsMatchIP(String sourceIP, String destinationIP)
  {    
    int checkLevel = 0;

    try
    {        
        ResourceBundle res = ResourceBundle.getBundle("sso");
        String ipCheckLevel = res.getString("CLIENT_IP_CHECK_LEVEL");
        if(ipCheckLevel == null || ipCheckLevel.trim().equals(""))
        {
            ipCheckLevel = "4";
        }
        
        checkLevel = Integer.parseInt(ipCheckLevel);
    }catch(Exception ex){
        checkLevel = 4;
    }
    
    boolean returnValue = true;
    
    String[] sourceIPs = Util.Split(sourceIP, ".");
    String[] destinationIPs = Util.Split(destinationIP, ".");
    
    for(int i = 0; i < checkLevel && i < sourceIPs.length && i < destinationIPs.length; i++)
    {
        if(!sourceIPs[i].equals(destinationIPs[i]))
        {
            returnValue = false;
            break;
        }
    }
    
    return returnValue;
  }
  
  /**
   * Splits the token into a head and a tail of AuthToken.SESSION_DECRYPT_LENGTH chars, passes the
   * head to Crypto's DecryptToken and appends the tail unchanged. A token shorter than the tail,
   * or any failure in DecryptToken, gives "".
   */
  public static String DecryptDomainCookie(String tokenValue)
  {
    String sessionValue = "";
    String domainToken = tokenValue;

    try
    {
      int encryptedTokenLength = domainToken.length();

      // 마지막 24자는 세션값, 나머지는 암호화된 토큰
      sessionValue = domainToken.substring(encryptedTokenLength - AuthToken.SESSION_DECRYPT_LENGTH, encryptedTokenLength);
      domainToken = domainToken.substring(0, encryptedTokenLength - AuthToken.SESSION_DECRYPT_LENGTH);

      domainToken = Crypto.getInstance().DecryptToken(domainToken) + sessionValue;
    }
    catch(Exception ex)
    {
        return "";
    }
  
    return domainToken;
  }
  
  /**
   * The bundle is looked up on every call; nothing is stored in a field.
   */
  public static int GetBufferTime()
  {
    int bufferTime = 0;
    
    try
    {
        ResourceBundle res = ResourceBundle.getBundle("sso");
        // A missing value, or one that is not an integer, falls back to -5.
        bufferTime = Integer.parseInt(res.getString("DEFAULT_BUFFER_TIME"));
        
    }catch(Exception ex){
        bufferTime = -5;
    }
    
    return bufferTime;
  }
  
  /**
   * Reads SUBMITNEXTURL_OPTION from the sso bundle and lowercases it, so the setting's case does
   * not matter. A missing bundle or key gives "submit".
   */
  public static String GetSubmitNextUrlOpt()
  {
  	String submitNextUrlOpt = "submit";

    try
    {
    	ResourceBundle res = ResourceBundle.getBundle("sso");
    	submitNextUrlOpt = res.getString("SUBMITNEXTURL_OPTION").toLowerCase();
    }
    catch(Exception ex)
    {
    	submitNextUrlOpt = "submit";
    }
    
    return submitNextUrlOpt;
  }
    
  /**
   * Reads SCRIPT_OPTION the same way, lowercased, falling back to "top" when the bundle or key is
   * missing.
   */
  public static String GetScriptOpt()
  {
  	String scriptOpt = "top";
    
    try
    {
    	ResourceBundle res = ResourceBundle.getBundle("sso");
    	scriptOpt = res.getString("SCRIPT_OPTION").toLowerCase();
    }
    catch(Exception ex)
    {
    	scriptOpt = "top";
    }

    return scriptOpt;
  }
}
