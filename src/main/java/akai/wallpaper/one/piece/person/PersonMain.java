/*
 * Keeps a list of Luffy objects and forwards touch, random change, drawing and preference updates
 * to each one in list order. The count comes from the "person_count" preference when "open_person"
 * is true, otherwise it is one. Only the first luffyCount entries are visited.
 */
package akai.wallpaper.one.piece.person;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class PersonMain {

    private int luffyCount = 0;
    private List<Luffy> luffys = new ArrayList<Luffy>();

    public PersonMain(SharedPreferences sp) {
        if (sp.getBoolean("open_person", false)) {
            setLuffyCount(Integer.parseInt(sp.getString("person_count", "1")),sp);
        }else{
            setLuffyCount(1,sp);
        }
    }

    /**
     * Grows by appending new Luffy objects or shrinks by dropping tail entries; going from 5 to 2
     * removes index 2 three times.
     */
    public void setLuffyCount(int luffyCount,SharedPreferences sp) {
        if(this.luffyCount <= luffyCount){
            for(int i = luffyCount-this.luffyCount;i >0;i--){
                luffys.add(new Luffy(sp));
            }
        }else{
            for(int i = this.luffyCount-luffyCount;i >0;i--){
                luffys.remove(luffyCount);
            }
        }
        this.luffyCount = luffyCount;
    }

    public void onTouchEvent(MotionEvent event){
        for(int i = 0;i <luffyCount;i++){
            luffys.get(i).onTouchEvent(event);
        }
    }

    public void randomChange(){
        for(int i = 0;i <luffyCount;i++){
            luffys.get(i).randomChange();
        }
    }
    public void draw(Canvas canvas, Paint paint){
        for(int i = 0;i <luffyCount;i++){
            luffys.get(i).draw(canvas,paint);
        }
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key){
        for(int i = 0;i <luffyCount;i++){
            luffys.get(i).onSharedPreferenceChanged(sharedPreferences,key);
        }
    }
}
