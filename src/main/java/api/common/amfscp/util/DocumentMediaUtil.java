/*
 * Stores a file in the document library and builds relative links to stored entries.
 * addFileToFolder finds a root-level folder by name in the service context's scope group, creates
 * it on request, and adds the file there. generateURL reads an entry back by id and assembles a
 * /documents path from it.
 */
package api.common.amfscp.util;

import com.liferay.document.library.kernel.exception.NoSuchFolderException;
import com.liferay.document.library.kernel.model.DLFolderConstants;
import com.liferay.document.library.kernel.service.DLAppLocalServiceUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.repository.model.FileEntry;
import com.liferay.portal.kernel.repository.model.Folder;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.util.MimeTypesUtil;
import com.liferay.portal.kernel.util.URLCodec;

import java.io.File;

public class DocumentMediaUtil {

	public static FileEntry addFileToFolder(File file, String sourceFileName, String folderName, boolean createFolder, ServiceContext serviceContext) throws PortalException {
		long groupId = serviceContext.getScopeGroupId();
		Folder folder;

		try {
			// Only folders directly under the group's root are matched by name.
			folder = DLAppLocalServiceUtil.getFolder(groupId, DLFolderConstants.DEFAULT_PARENT_FOLDER_ID, folderName);
		}
		catch (NoSuchFolderException noSuchFolderException) {
			if (!createFolder) {
				throw noSuchFolderException;
			}

			// The folder name is passed as both the name and the description.
			folder = DLAppLocalServiceUtil.addFolder(null, serviceContext.getUserId(), groupId, DLFolderConstants.DEFAULT_PARENT_FOLDER_ID, folderName, folderName, serviceContext);
		}

		// The source file name serves as the file name and the title, and its extension drives the
		// content type, so generateURL later puts this same name into the path.
		return DLAppLocalServiceUtil.addFileEntry(null, serviceContext.getUserId(), groupId, folder.getFolderId(), sourceFileName, MimeTypesUtil.getContentType(sourceFileName), sourceFileName, null, null, null, file, null, null, null, serviceContext);
	}

	public static String generateURL(long fileEntryId, boolean download) throws PortalException {
		FileEntry fileEntry = DLAppLocalServiceUtil.getFileEntry(fileEntryId);

		// Example: group 20121, folder 7, title pom.xml and UUID u give
		// /documents/20121/7/pom.xml/u.
		String url = "/documents/" + fileEntry.getGroupId() + "/" + fileEntry.getFolderId() + "/" + URLCodec.encodeURL(fileEntry.getTitle(), true) + "/" + fileEntry.getUuid();

		return download ? url + "?download=true" : url;
	}

}
