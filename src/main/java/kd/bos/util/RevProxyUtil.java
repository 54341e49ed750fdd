/*
 * Works out the tenant code of an HTTP request and builds the tenant's base URL from it.
 * getTenantCode takes the code from a system property, a request header, the context path or a
 * label of the server host name, chosen by the tenant.code.type property. getURLContextPath puts
 * that code into a configured URL template. The other helpers normalise trailing slashes and pick
 * a query separator.
 */
package kd.bos.util;

import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;

import kd.bos.tenant.enums.TenantConfigTypeEnum;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public final class RevProxyUtil {
  private static final String CLIENT_DOMAIN = "clientDomain";

  public static final String VAR_TENANTALIAS = "tenantAlias";

  public static final String VAR_HTTPS = "https";

  public static final String VAR_INTERNETSITE = "InternetSite";

  public static final String DOMAINTENANTCODE = "domain.tenantCode";
  public static final String SPREAD_FLAG_OF_DOMAIN = ".";
  public static final String TENANT_CODE_TYPE_KEY = "tenant.code.type";
  
  public static final String DOMAINURL = "domain.contextUrl";
  
  public static final String OLD_IMAGEFILESERVER = "fileserver";
  
  public static final String ATTACHMENTFILESERVER = "attachment.fileserver";
  
  public static final String IMAGEFILESERVER = "image.fileserver";
  
  private static final String TENANTCODE_PAYLOAD = "{tenantCode}";
  
  private static final String TENANTCODE_PAYLOAD_REGEX = "\\{tenantCode\\}";



  public static String getTenantCode(HttpServletRequest request) {
  String tenantCode="";
  String configValue=System.getProperty(TENANT_CODE_TYPE_KEY);
  // Any mode not matched below leaves the code as an empty string.
  TenantConfigTypeEnum configType = TenantConfigTypeEnum.getTenantConfigTypeByString(configValue);
    switch (configType) {
    case config:
      tenantCode=System.getProperty(DOMAINTENANTCODE);
      break;
    case header:
      tenantCode=request.getHeader(RevProxyUtil.VAR_TENANTALIAS);
      break;
    case context:
        // The servlet context path keeps its leading slash, e.g. /acme.
        tenantCode= request.getContextPath();
        break;
    case subdomain: {
        String domainName= request.getServerName();
        // Labels are counted from the right starting at 0, so acme.example.com yields acme.
        tenantCode=getStringFromDomainByIndex(domainName,2);
        break;
      }
    case domain: {
        String domainName= request.getServerName();
        tenantCode=getStringFromDomainByIndex(domainName,1);
        break;
    }
    default:
        break;
    }
    
     
    return tenantCode;
  }
  
  private static String getStringFromDomainByIndex(String domain,final int position) {
	  String returnValue ="";
	  if(domain!=null&&position>=0) {
		  String lastString = domain;
		  String tempValue="";
		  for(int i=0;i<=position;i++) {
			  tempValue=getLastString(lastString);
			  if(StringUtils.isNotEmpty(tempValue)) {
				  if(i==position) {
					  returnValue=getLastValue(lastString);
				  }
				  lastString = tempValue;
			  }else {
				  break;
			  }
		  }
		  
	  }
	  return returnValue;
  }
  
  private static String getLastValue(String domain) {
	  String lastString = domain;
	  if(domain!=null) {
		  int lastIndex = domain.lastIndexOf(SPREAD_FLAG_OF_DOMAIN);
		  if(-1!=lastIndex) {
			  lastString=domain.substring(lastIndex + 1, domain.length());
		  }
	  }
	  return lastString;
  }
  
  private static String getLastString(String domain) {
	  String lastString = domain;
	  if(domain!=null) {
		  int lastIndex = domain.lastIndexOf(SPREAD_FLAG_OF_DOMAIN);
		  if(-1!=lastIndex) {
			  lastString=domain.substring(0, lastIndex);
		  }
	  }
	  return lastString;
  }
  
  private static boolean isDomainName(String domainName) {
	  boolean isDomain=false;
	  if(StringUtils.isNotEmpty(domainName) ) {
		  if(domainName.lastIndexOf(SPREAD_FLAG_OF_DOMAIN)!=domainName.indexOf(SPREAD_FLAG_OF_DOMAIN)) {
			  String newDomain = domainName.replace(SPREAD_FLAG_OF_DOMAIN, "");
			  if(!StringUtils.isNumericString(newDomain)) {
				  isDomain=true;
			  }
		  }
	  }
	  return isDomain;
  }
  /**
   * The tenant id equals the tenant code, since getTenantIdByCode returns it unchanged.
   */
  public static String getTenantId(HttpServletRequest request) {
    String tenantCode = getTenantCode(request); 
    return getTenantIdByCode(tenantCode);
  }
  
  private static String getTenantIdByCode(String tenantCode) {
    return tenantCode;
  }

  public static String getURLContextPath(HttpServletRequest request) {
    String tenantAlias = RevProxyUtil.getTenantCode(request);
    // A clientDomain header takes precedence over the domain.contextUrl system property.
    String domainUrl= request.getHeader(CLIENT_DOMAIN);
    if(StringUtils.isEmpty(domainUrl)) {
       domainUrl= System.getProperty(RevProxyUtil.DOMAINURL);
    }
    
    
   
      if (StringUtils.isNotEmpty(domainUrl) && domainUrl.contains(TENANTCODE_PAYLOAD) ) {
          domainUrl = domainUrl.replaceAll(TENANTCODE_PAYLOAD_REGEX, Matcher.quoteReplacement(tenantAlias == null ? "" : tenantAlias));
      }
    
    if (StringUtils.isNotEmpty(domainUrl)) {
      domainUrl = addSlash(domainUrl);
    }

    return domainUrl;
  }

  /**
   * Trims whitespace and appends a slash unless the value already ends with one; null passes
   * through.
   */
  public static String addSlash(String domainConfig) {
    String returnString = domainConfig;
    if (domainConfig != null) {
      if (!domainConfig.trim().endsWith("/")) {
        returnString = domainConfig.trim() + "/";
      } else {
        returnString = domainConfig.trim();
      }
    }
    return returnString;
  }

  public static String removeSlash(String domainConfig) {
    String returnString = domainConfig;
    if (domainConfig != null) {
      if (domainConfig.trim().endsWith("/")) {
        returnString = domainConfig.trim().substring(0, domainConfig.trim().lastIndexOf("/"));
      } else {
        returnString = domainConfig.trim();
      }
    }
    return returnString;
  }

  /**
   * Returns & when the URL already has a ?, otherwise ?, and an empty string for a null or empty
   * URL.
   */
  public static String getHttpParamCollectFlag(String httpurl) {
    String returnValue = "";
    if (StringUtils.isNotEmpty(httpurl)) {
      if (httpurl.contains("?")) {
        returnValue = "&";
      } else {
        returnValue = "?";
      }
    }
    return returnValue;
  }







}
