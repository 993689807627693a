/*
 * Plain data holder for one match prediction row, with a string field plus a getter and setter for
 * each value. The setters are public so code outside the package can fill the object. Most getters
 * are package-private and are read by MainAdapter in the same package; only id, kod and takim1img
 * have public getters.
 */
package com.calsatra.iddaatahmin.adapters;

public class MainModel {
    private String id;
    private String kod;
    /**
     * Match state that MainAdapter calls equals on, so it must not be null. "baslamadi" marks a
     * match not yet started, and TUTTU or YATTI, in any case, select the status icon.
     */
    private String durum;
    private String matchcode;
    private String tarih;
    private String saat;
    /**
     * URL passed to SmartImageView.setImageUrl for the sport icon.
     */
    private String sportipi;
    private String takim1img;
    /**
     * Shown together with takim2 in the row as "takim1 - takim2".
     */
    private String takim1;
    private String takim2img;
    private String takim2;
    private String oran;
    private String skor;
    private String lig;
    /**
     * Shown before skor in the score text, as "iy / skor".
     */
    private String iy;
    private String tahmin;
    /**
     * Must not be null, since MainAdapter calls equals on it; the value "results" gives the row
     * the colorTrend background.
     */
    private String type;

    public String getid() {
        return id;
    }

    public void setid(String id) {
        this.id = id;
    }

    public String getkod() {
        return kod;
    }

    public void setkod(String kod) {
        this.kod = kod;
    }

    String getdurum() {
        return durum;
    }

    public void setdurum(String durum) {
        this.durum = durum;
    }

    String getmatchcode() {
        return matchcode;
    }

    public void setmatchcode(String matchcode) {
        this.matchcode = matchcode;
    }

    String gettarih() {
        return tarih;
    }

    public void settarih(String tarih) {
        this.tarih = tarih;
    }

    String getsaat() {
        return saat;
    }

    public void setsaat(String saat) {
        this.saat = saat;
    }

    String getsportipi() {
        return sportipi;
    }

    public void setsportipi(String sportipi) {
        this.sportipi = sportipi;
    }

    public String gettakim1img() {
        return takim1img;
    }

    public void settakim1img(String takim1img) {
        this.takim1img = takim1img;
    }

    String gettakim1() {
        return takim1;
    }

    public void settakim1(String takim1) {
        this.takim1 = takim1;
    }

    String gettakim2img() {
        return takim2img;
    }

    public void settakim2img(String takim2img) {
        this.takim2img = takim2img;
    }

    String gettakim2() {
        return takim2;
    }

    public void settakim2(String takim2) {
        this.takim2 = takim2;
    }

    String getoran() {
        return oran;
    }

    public void setoran(String oran) {
        this.oran = oran;
    }

    String getskor() {
        return skor;
    }
    String getlig() {
        return lig;
    }
    public void setlig(String lig) {
        this.lig = lig;
    }

    public void setskor(String skor) {
        this.skor = skor;
    }

    String getiy() {
        return iy;
    }

    public void setiy(String iy) {
        this.iy = iy;
    }

    String gettahmin() {
        return tahmin;
    }

    public void settahmin(String tahmin) {
        this.tahmin = tahmin;
    }
    String gettype() {
        return type;
    }

    public void settype(String type) {
        this.type = type;
    }

}
