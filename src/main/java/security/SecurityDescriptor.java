/*
 * Decodes a binary security descriptor into control flags, owner and group SIDs and DACL entries,
 * in the SMB-style layout where the sections are found by offsets counted from start. decode reads
 * the fixed header, follows each nonzero offset and returns the bytes consumed up to the end of
 * the last ACE. toString lists the decoded ACEs.
 */
package security;

import jcifs.internal.util.SMBUtil;

import jcifs.internal.dtyp.ACE;
import jcifs.internal.dtyp.SecurityInfo;

import jcifs.smb.SID;

import jcifs.internal.SMBProtocolDecodingException;

public class SecurityDescriptor implements SecurityInfo {

    private int control;
    private ACE[] aces;
    private SID owner;
    private SID group;

    @Override
    public int decode(byte[] arr, int start, int length) throws SMBProtocolDecodingException {
        int curr = start;

        curr += 2; // Revision & Sbz1
        control = SMBUtil.readInt2(arr,curr);

        curr += 2; // Control

        int ownerOffset = SMBUtil.readInt4(arr, curr);

        curr += 4; // Owner offset

        int groupOffset = SMBUtil.readInt4(arr, curr);

        curr += 4; // Group offset

        // SACL
        SMBUtil.readInt4(arr, curr);
        curr += 4; // SACL offset
        int daclOffset = SMBUtil.readInt4(arr, curr);

        curr += 4; // DACL offset


        // An offset of zero means the section is absent and the SID stays null.
        if(ownerOffset > 0) {
            owner = new SID(arr, ownerOffset + start);
        }

        if(groupOffset > 0) {
            group = new SID(arr, groupOffset + start);
        }
        // With no DACL, curr becomes start again, so decode returns 0.
        curr = start + daclOffset;
        if(daclOffset > 0) {
            curr += 1; // aclRevision
            curr += 1; // Sbz1
            SMBUtil.readInt2(arr, curr);
            curr += 2; // aclSize
            int aceCount = SMBUtil.readInt4(arr, curr);
            curr += 4; // aceCount p&sbz2

            // A count above 4096 is rejected before the array is allocated.
            if(aceCount > 4096) {
                throw new SMBProtocolDecodingException("Invalid SecurityDescriptor");
            }

            aces = new ACE[aceCount];
            for(int i=0; i<aces.length; i++) {
                aces[i] = new ACE();
                // Each ACE's decode returns its own length, which moves curr to the next entry.
                curr += aces[i].decode(arr, curr, length - curr);
            }
        } else {
            aces = null;
        }

        return curr - start;
    }

    @Override
    public String toString() {

        String ret = "SecurityDescriptor:\n";

        if(aces != null) {
            for (int i = 0; i < aces.length; i++) {
                ret += aces[i].toString() + "\n";
            }
        } else {
            ret += "NULL";
        }

        return ret;
    }
}
