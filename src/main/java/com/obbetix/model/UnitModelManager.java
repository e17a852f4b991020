/*
 * Builds the ordered list of screen units from a JSON object in which each value describes one
 * unit. For each entry the unit type selects a UnitItem subclass by reflection, which is built
 * with the context and that entry's JSON; the results are then ordered by position. Entries that
 * fail at any step are logged and skipped, and the lookup methods read the resulting list.
 */
package com.obbetix.model;

import android.content.Context;

import com.obbetix.logging.UALogger;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class UnitModelManager {
    
    private ArrayList<UnitItem> orderedUnits;
    private Set<String> unitsTypes = new HashSet<String>();
    
    protected static final String UNITS_TAG = "units";
    protected static final String UNITS_TYPE_TAG = "type";
    private static final String TAG = UnitModelManager.class.getName();
    
    public UnitModelManager(Context context, JSONObject jData) {
        String type, classCapName, classFullName, className;
        UnitItem uModel;
        
        HashMap <Integer, UnitItem> hashUnits = new HashMap <Integer, UnitItem>();
        int max = 0;
        
        for(Iterator<String> iter = jData.keys(); iter.hasNext(); ) {
            String key = iter.next();
            try {
                JSONObject jDataUnit = jData.getJSONObject(key);
                type = jDataUnit.getString(UnitModelManager.UNITS_TYPE_TAG);
                // Class name from the type. Example: type "map" with context package "com.x.app"
                // gives "com.x.units.map.UAModelMap". An empty type makes substring throw, and
                // that entry is skipped.
                classCapName = "UAModel" + type.substring(0, 1).toUpperCase() + type.substring(1);
                className = "units";
                classFullName = context.getClass().getPackage().getName();
                
                // cutting last level of package
                classFullName = classFullName.substring(0, 
                        classFullName.lastIndexOf("."))+ "." + className;
                
                // adding class name and type
                classFullName += ("." + type + "." + classCapName);
                // The class needs a public (Context, String) constructor and must extend UnitItem;
                // otherwise the exception is logged and the entry is skipped.
                Constructor<?> cons = Class.forName(classFullName).
                        getConstructor(new Class[]{Context.class, String.class});
                uModel = (UnitItem) cons.newInstance(new Object[]{context, jDataUnit.toString()});
                
                // A duplicate position replaces the earlier unit, but the earlier unit's type
                // stays in unitsTypes.
                hashUnits.put(uModel.getPosition(), uModel);
                unitsTypes.add(uModel.getType());
                max = Math.max(max, uModel.getPosition());
            } catch (Exception e) {
                UALogger.logException(TAG, e);
            }
        }
        // Walks positions 0 to max and skips gaps; negative positions are dropped. Example:
        // positions 0, 2 and 5 give a three-item list in which index 2 holds the position-5 unit.
        orderedUnits = new ArrayList<UnitItem>();
        for (int ii = 0; ii <= max; ii ++) {
            if (hashUnits.containsKey(ii)) {
                orderedUnits.add(hashUnits.get(ii));                
            }
        }
        
    }
    
    public Set<String> getUnitTypes() {
        return unitsTypes;
    }
    
    public ArrayList<UnitItem> getOrderedUnitsArray() {
        return orderedUnits;
    }

    /**
     * pos is an index into the ordered list, not a unit's position value; out-of-range values
     * return null.
     */
    public UnitItem getUnitModelByPosition(int pos) {
        UnitItem umod = null;
        if (orderedUnits != null && orderedUnits.size() > pos) {
            if (pos >= 0) {
                umod = orderedUnits.get(pos);
            }
        }
        return umod;
    }
    
    /**
     * Returns the first unit in list order whose type matches, or null when none does.
     */
    public UnitItem getUnitModelByType(String type) {
        UnitItem umod = null;
        for (UnitItem uitem : orderedUnits) {
            if (uitem.getType().equals(type)) {
                umod = uitem;
                break;
            }
        }
        return umod;
    }
    
    /**
     * Returns the list index of the first unit of that type, or -1 when none exists.
     */
    public int getUnitPosition(String type) {
        int pos = 0;
        int rez = -1;
        
        for (UnitItem uitem : orderedUnits) {
            if (uitem.getType().equals(type)) {
                rez = pos;
                break;
            }
            pos ++;
        }
        return rez;
    }
}
