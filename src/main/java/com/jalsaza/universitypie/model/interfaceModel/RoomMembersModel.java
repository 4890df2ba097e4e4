/*
 * Response listing a room's members, each with manager and role values, avatar, nickname and user
 * id as strings.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class RoomMembersModel extends InterfaceResponseBase {
    public List<RoomMember> res;

    public static class RoomMember {
        public String manager;
        public String avatar;
        public String nickname;
        public String user_id;
        public String role;
        
    }
}
