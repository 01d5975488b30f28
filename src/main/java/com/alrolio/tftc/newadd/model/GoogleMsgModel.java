/*
 * Serializable pair of a totpKey string and a username, stored and returned as given.
 */
package com.alrolio.tftc.newadd.model;

import java.io.Serializable;

public class GoogleMsgModel implements Serializable {

 
 private String totpKey;
 private String username;
  
 public String getTotpKey() {
  return totpKey;
 }
 
 public String getUsername() {
  return username;
 }
 
 public void setTotpKey(String totpKey) {
  this.totpKey = totpKey;
 }
 
 public void setUsername(String username) {
  this.username = username;
 }
 
}
