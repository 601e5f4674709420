/*
 * Abstract base for a print service's capability set, passable as a Parcelable. Reads go through
 * the getters, writes through the CapabilityEditor returned by getEditor, and persistence through
 * the ServiceBinder returned by getBinder. The id and five ViewAction capabilities (duplex, color,
 * N-up, collation, copies) are private here and can be changed only by EditorBase, an inner class
 * that writes the enclosing instance's fields. A subclass supplies the remaining capabilities, its
 * editor, its binder and setDefaultCapabilities.
 */
package com.dranotia.mobile.print.mobileprintcore.model.services;

import android.content.Context;
import android.os.Parcelable;

import capability.ViewAction;

public abstract class PrintService2 implements Parcelable
{
    /**
     * Service identity, 0 until an editor calls setId; StandardPrintService's binder uses it to
     * address the stored capabilities row.
     */
    private long         _id;
    
    /**
     * This and the other four ViewAction fields stay null until an editor sets them, and their
     * getters return them as they are, so null comes back until then.
     */
    private ViewAction   _supportsDuplex;
    
    private ViewAction   _supportsColor;
 
    private ViewAction   _supportsNUp;

    private ViewAction   _supportsCollation;

    private ViewAction   _supportsCopies;

    public long getId()
    {
        return this._id;
    }

    /**
     * Returns the write side for this instance; its setters are how capability values get changed.
     */
    public abstract CapabilityEditor               getEditor();

   public abstract boolean   getSupportsThirdParty();

    public abstract boolean getSupportsBango();

    public abstract boolean                        getSupportsPaperTray();

    public abstract boolean getSupportsCloudServices();

    public abstract boolean              getSupportsPrintRelease();

    public abstract boolean getSupportsServerRelease();

    public abstract boolean  getSupportsDeleteOnServer();

    public abstract boolean getSupportsOutputBin();

    public abstract String getDocumentFormatSupport();

    public abstract boolean getSupportsStaple();

    public abstract boolean                        getSupportsHolePunch();

    public abstract boolean                        getSupportsDelegators();

    public abstract boolean                        getSupportsQuota();

    public abstract boolean getSupportsPrintCapabilities();

   public abstract ViewAction getSupportsDescription();

   public abstract ViewAction getSupportsTitle();
    
    public ViewAction getSupportsDuplex()
    {
        return this._supportsDuplex;
    }
    
    public ViewAction getSupportsColor()
    {
        return this._supportsColor;
    }
 
    public ViewAction getSupportsNUp()
    {
        return this._supportsNUp;
    }

    public ViewAction getSupportsCollation()
    {
        return this._supportsCollation;
    }

    public ViewAction getSupportsCopies()
    {
        return this._supportsCopies;
    }

    /**
     * Returns the object that loads these capabilities from storage or saves them to it, given a
     * Context.
     */
    public abstract ServiceBinder getBinder();

    /**
     * Setters matching the getters above. setId and the five ViewAction setters are implemented by
     * EditorBase and the rest by a subclass editor, which may refuse values its service type does
     * not support.
     */
    public abstract interface CapabilityEditor
    {
        public abstract void setId(long id);

        public abstract void setSupportsThirdParty(boolean _supportsThirdParty);

        public abstract void setSupportsBango(boolean _supportsBango);

        public abstract void setSupportsPaperTray(boolean _supportsPaperTray);

        public abstract void setSupportsCloudServices(boolean _supportsCloudServices);

        public abstract void setSupportsPrintRelease(boolean _supportsPrintRelease);

        public abstract void setSupportsServerRelease(boolean _supportsServerRelease);

        public abstract void setSupportsDeleteOnServer(boolean _supportsDeleteOnServer);

        public abstract void setSupportsOutputBin(boolean _supportsOutputBin);

        public abstract void setDocumentFormatSupport(String _documentFormatSupport);

        public abstract void setSupportsStaple(boolean _supportsStaple);

        public abstract void setSupportsHolePunch(boolean _supportsHolePunch);

        public abstract void setSupportsDelegators(boolean _supportsDelegators);

        public abstract void setSupportsQuota(boolean value);

        public abstract void setSupportsDescription(ViewAction value);

        public abstract void setSupportsTitle(ViewAction value);

        public abstract void setSupportsDuplex(ViewAction value);

        public abstract void setSupportsColor(ViewAction value);

        public abstract void setSupportsNUp(ViewAction value);

        public abstract void setSupportsCollation(ViewAction value);

        public abstract void setSupportsCopies(ViewAction value);
    }

    /**
     * save may throw when storing fails; load declares no checked exception.
     */
    public abstract interface ServiceBinder
    {
        public abstract void load(Context context);

        public abstract void save(Context context) throws Exception;
    }

    /**
     * Empty base for a subclass binder; as a non-static inner class each instance is bound to the
     * service that created it.
     */
    protected abstract class ServiceBinderBase implements ServiceBinder
    {
    }

    /**
     * Non-static inner class, so PrintService2.this is the service that created the editor; it is
     * the only code that writes the private id and ViewAction fields. Each setter stores the value
     * as given, null included.
     */
    protected abstract class EditorBase implements CapabilityEditor
    {

        public void setId(long id)
        {
            PrintService2.this._id = id;
        }

        public void setSupportsDuplex(ViewAction value)
        {
            PrintService2.this._supportsDuplex = value;
        }
        
        public void setSupportsColor(ViewAction value)
        {            
            PrintService2.this._supportsColor = value;
        }
     
        public void setSupportsNUp(ViewAction value)
        {            
            PrintService2.this._supportsNUp = value;
        }
        
        public void setSupportsCollation(ViewAction value)
        {            
            PrintService2.this._supportsCollation = value;
        }
        
        public void setSupportsCopies(ViewAction value)
        {            
            PrintService2.this._supportsCopies = value;
        }
    }

    /**
     * Sets a service's starting capabilities; StandardPrintService calls it from its no-argument
     * constructor once its editor exists.
     */
    protected abstract void setDefaultCapabilities();
}
