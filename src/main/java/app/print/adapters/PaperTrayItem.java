package app.print.adapters;

// 용도: paper tray entry를 위한 타입 클래스 
// 설명: tray 이름, 용지 크기, 용지 유형
public class PaperTrayItem {
    private String tray;
    private String size;
    private String type;

    public PaperTrayItem(String t) {
        this.tray = t;
    }

    public String getTray() {
        return this.tray;
    }

    public String getSize() {return this.size;}

    public String getType() {return this.type;}

    public void setTray(String tray) {
        this.tray = tray;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setType(String type) {
        this.type = type;
    }

}
