package security;

import bytes.ByteUtils;

import parsing.ParsableStructure;

import identity.SecurityIdentifier;

import media.stream.MediaException;

/**
 * Reads a self-relative security descriptor. All owner, group and DACL offsets count from start.
 */
public class SecurityDescriptor implements ParsableStructure {

    private int control;
    private AccessControlEntry[] aces;
    private SecurityIdentifier owner;
    private SecurityIdentifier group;

    @Override
    public int parse(byte[] arr, int start, int length) throws MediaException {
        int curr = start;

        curr += 2; // Revision & Sbz1
        control = ByteUtils.readInt16(arr,curr);

        curr += 2; // Control

        int ownerOffset = ByteUtils.readInt32(arr, curr);

        curr += 4; // Owner offset

        int groupOffset = ByteUtils.readInt32(arr, curr);

        curr += 4; // Group offset

        // SACL
        ByteUtils.readInt32(arr, curr);
        curr += 4; // SACL offset
        int daclOffset = ByteUtils.readInt32(arr, curr);

        curr += 4; // DACL offset


        // A zero offset means the owner is absent, and the same holds for the group and the DACL.
        if(ownerOffset > 0) {
            owner = new SecurityIdentifier(arr, ownerOffset + start);
        }

        if(groupOffset > 0) {
            group = new SecurityIdentifier(arr, groupOffset + start);
        }
        // Without a DACL, curr returns to start, so parse returns 0 rather than the header size.
        curr = start + daclOffset;
        if(daclOffset > 0) {
            curr += 1; // aclRevision
            curr += 1; // Sbz1
            ByteUtils.readInt16(arr, curr);
            curr += 2; // aclSize
            // This 32-bit read spans the ACE count and Sbz2.
            int aceCount = ByteUtils.readInt32(arr, curr);
            curr += 4; // aceCount p&sbz2

            // Caps the count before it sizes the array.
            if(aceCount > 4096) {
                throw new MediaException("Invalid SecurityDescriptor");
            }

            aces = new AccessControlEntry[aceCount];
            for(int i=0; i<aces.length; i++) {
                aces[i] = new AccessControlEntry();
                // Each ACE returns the bytes it used, which moves curr on to the next ACE.
                curr += aces[i].parse(arr, curr, length - curr);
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
